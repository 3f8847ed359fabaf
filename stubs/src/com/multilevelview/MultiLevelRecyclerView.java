/*
 * Stand-in for the multi-level list library's view (com.multilevelview), which no registry
 * serves: a RecyclerView whose groups open and close in place in the adapter's list.
 */
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

public class MultiLevelRecyclerView extends RecyclerView {

    private boolean toggleItemOnClick = true;
    private boolean accordion;

    private final GestureDetector tapDetector;

    /** Toggles the tapped item's group while toggleItemOnClick is on. */
    private final OnItemTouchListener toggleOnTap = new SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (toggleItemOnClick && tapDetector.onTouchEvent(event)) {
                View child = findChildViewUnder(event.getX(), event.getY());
                if (child != null) {
                    toggleItemsGroup(getChildAdapterPosition(child));
                }
            }
            return false;
        }
    };

    public MultiLevelRecyclerView(Context context) {
        this(context, null);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
        });
        addOnItemTouchListener(toggleOnTap);
    }

    public void removeItemClickListeners() {
        removeOnItemTouchListener(toggleOnTap);
    }

    public void setToggleItemOnClick(boolean toggleItemOnClick) {
        this.toggleItemOnClick = toggleItemOnClick;
    }

    /** With accordion on, opening a group first closes the other open groups of its level. */
    public void setAccordion(boolean accordion) {
        this.accordion = accordion;
    }

    /**
     * Opens the item's group by inserting its children right after it, or closes it by removing
     * every shown descendant; an item without children stays as it is.
     */
    public void toggleItemsGroup(int position) {
        MultiLevelAdapter adapter = (MultiLevelAdapter) getAdapter();
        List<RecyclerViewItem> items = adapter.items;
        if (position < 0 || position >= items.size()) {
            return;
        }
        RecyclerViewItem item = items.get(position);
        if (item.isExpanded()) {
            collapse(adapter, position);
        } else if (item.hasChildren()) {
            if (accordion) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    RecyclerViewItem other = items.get(i);
                    if (i != position && other.isExpanded() && other.getLevel() == item.getLevel()) {
                        int removed = collapse(adapter, i);
                        if (i < position) {
                            position -= removed;
                        }
                    }
                }
            }
            items.addAll(position + 1, item.getChildren());
            item.setExpanded(true);
            adapter.notifyItemRangeInserted(position + 1, item.getChildren().size());
        }
    }

    /** Removes the descendants shown after position, closing them too; returns how many. */
    private int collapse(MultiLevelAdapter adapter, int position) {
        List<RecyclerViewItem> items = adapter.items;
        int level = items.get(position).getLevel();
        int end = position + 1;
        while (end < items.size() && items.get(end).getLevel() > level) {
            items.get(end).setExpanded(false);
            end++;
        }
        items.subList(position + 1, end).clear();
        items.get(position).setExpanded(false);
        adapter.notifyItemRangeRemoved(position + 1, end - position - 1);
        return end - position - 1;
    }
}
