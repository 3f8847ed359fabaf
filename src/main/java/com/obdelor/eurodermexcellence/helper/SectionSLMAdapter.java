/*
 * Connects a sectioned data source to a RecyclerView laid out with SuperSLiM, flattening sections
 * of optional headers and items into one run of adapter positions. The caller supplies a
 * SectionSLMBaseAdapter. getItemCount, getIndexPath and getPositionForPair all derive positions
 * from its section, header and item counts, so those answers must stay consistent between calls.
 * On bind, each view gets GridSLM layout params that name its section's first position and its
 * linear or grid layout, plus a column width cut from the screen width for grids.
 */
package com.obdelor.eurodermexcellence.helper;

import android.app.Activity;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

public class SectionSLMAdapter extends RecyclerView.Adapter {

    /**
     * Marks a header in the second slot of an index path. Header view types must also be at or
     * below this value so that onCreateViewHolder sends them to getHeaderView, and item view types
     * must be zero or above.
     */
    private final static int VIEW_TYPE_HEADER = -1;

    private SectionSLMBaseAdapter baseAdapter;

    /**
     * Because this field is static, each new adapter overwrites the width for every instance. 288
     * applies only until the first constructor runs.
     */
    private static int SCREEN_WIDTH = 288;

    public SectionSLMAdapter(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        SCREEN_WIDTH = size.x;
    }

    public void setSectionSLMBaseAdapter(SectionSLMBaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public enum LayoutType {
        LINEAR,
        GRID,
    }

    public interface SectionSLMBaseAdapter {
        int getNumberOfSections(); // Required

        boolean showHeaderForSection(int section); // Required
        int getHeaderViewType(int section); // Required
        RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int viewType); // Required
        void setupHeader(RecyclerView.ViewHolder holder, int section); // Required

        LayoutType getLayoutTypeForSection(int section); // Required

        int getNumberOfColumnsForGridInSection(int section); // Only Required for Grid Layout Type

        int getNumberOfItems(int section); // Required
        int getViewType(int section, int item); // Required
        RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType); // Required
        void setupView(RecyclerView.ViewHolder holder, int section, int item); // Required
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (baseAdapter != null) {
            if (viewType <= VIEW_TYPE_HEADER) {
                return baseAdapter.getHeaderView(parent, viewType);
            } else {
                return baseAdapter.getViewHolder(parent, viewType);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (baseAdapter != null) {
            Pair<Integer, Integer> indexPath = getIndexPath(position);

            if (indexPath.second == VIEW_TYPE_HEADER) {
                baseAdapter.setupHeader(holder, indexPath.first);
            } else {
                baseAdapter.setupView(holder, indexPath.first, indexPath.second);
            }

            View view = holder.itemView;

            // The first position is that of (section, 0), which is the header's position if the
            // section shows one and the first item's position otherwise. Every view in a section
            // gets the same value.
            GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(view.getLayoutParams());
            layoutParams.setFirstPosition(getPositionForPair(Pair.create(indexPath.first, 0)));

            LayoutType layoutTypeForSection = baseAdapter.getLayoutTypeForSection(indexPath.first);
            layoutParams.setSlm(getIdForLayoutType(layoutTypeForSection));

            if (layoutTypeForSection == LayoutType.GRID) {
                // Uses integer division of the screen width: for example, 1080 pixels and 3
                // columns give 360 per column. The column count must be above zero.
                layoutParams.setColumnWidth(SCREEN_WIDTH / baseAdapter.getNumberOfColumnsForGridInSection(indexPath.first));
            }

            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        Pair<Integer, Integer> indexPath = getIndexPath(position);
        if (indexPath.second == VIEW_TYPE_HEADER) {
            viewType = baseAdapter.getHeaderViewType(indexPath.first);
        } else if (baseAdapter != null) {
            viewType = baseAdapter.getViewType(indexPath.first, indexPath.second);
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;

        if (baseAdapter != null) {
            int sectionCount = baseAdapter.getNumberOfSections();
            for (int s = 0; s < sectionCount; s++) {
                if (baseAdapter.showHeaderForSection(s)) ++itemCount;
                itemCount += baseAdapter.getNumberOfItems(s);
            }
        }

        return itemCount;
    }

    /**
     * Walks the sections, using one position for each shown header and then the section's item
     * count, until the position falls inside a section. With section 0 having a header and 2 items
     * and section 1 a header and 3 items, position 3 gives (1, -1) and position 4 gives (1, 0).
     * Returns null past the last item or when there is no base adapter.
     */
    public Pair<Integer, Integer> getIndexPath(int itemPosition) {
        if (baseAdapter != null) {
            int posCnt = itemPosition;

            int sectionCount = baseAdapter.getNumberOfSections();
            for (int s = 0; s < sectionCount; s++) {
                if (baseAdapter.showHeaderForSection(s)) {
                    if (posCnt == 0) {
                        return Pair.create(s, VIEW_TYPE_HEADER);
                    }
                    --posCnt;
                }
                int rowCount = baseAdapter.getNumberOfItems(s);
                if (posCnt < rowCount) {
                    return Pair.create(s, posCnt);
                }
                posCnt -= rowCount;
            }
        }

        return null;
    }

    /**
     * Works as the inverse of getIndexPath. It sums the headers and items of all earlier sections,
     * then adds the item index without counting this section's own header. In the example above,
     * (1, 0) gives 3.
     */
    private int getPositionForPair(Pair<Integer, Integer> indexPath) {
        int position = 0;

        if (baseAdapter != null) {
            for (int s = 0; s < indexPath.first; s++) {
                position += baseAdapter.getNumberOfItems(s);
                position += baseAdapter.showHeaderForSection(s) ? 1 : 0;
            }
            position += indexPath.second;
        }

        return position;
    }

    private int getIdForLayoutType(LayoutType slmType) {
        switch (slmType) {
            case GRID:
                return GridSLM.ID;
            case LINEAR:
            default:
                return LinearSLM.ID;
        }
    }
}
