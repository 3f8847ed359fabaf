/*
 * Stand-in for the sectioned layout library's layout manager (com.tonicartos.superslim), which no
 * registry serves: a vertical list of rows, where a linear item is a full-width row and the items
 * of a grid section share rows in columns.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out rows from the top and scrolls vertically, keeping only the rows in the viewport
 * attached. A grid section's rows start at its first position, each holding
 * max(1, available width / column width) items of equal width.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    private int pendingPosition = RecyclerView.NO_POSITION;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new GridSLM.LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return GridSLM.LayoutParams.from(params);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        return params instanceof GridSLM.LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keeps the first row where it was, unless a scroll to a position is pending.
        int anchor = 0;
        int offset = 0;
        if (pendingPosition != RecyclerView.NO_POSITION) {
            anchor = pendingPosition;
            pendingPosition = RecyclerView.NO_POSITION;
        } else if (getChildCount() > 0) {
            anchor = getPosition(getChildAt(0));
            offset = Math.min(0, top(getChildAt(0)) - getPaddingTop());
        }
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            return;
        }
        anchor = Math.max(0, Math.min(anchor, getItemCount() - 1));

        addRow(rowAt(recycler, anchor), getPaddingTop() + offset, false);
        fillBelow(recycler, getHeight() - getPaddingBottom());

        // Pulls the content down when the last rows leave a gap at the bottom.
        int gap = getHeight() - getPaddingBottom() - bottomEdge();
        if (gap > 0) {
            scrollBy(-gap, recycler);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int dy, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        if (dy > 0) {
            fillBelow(recycler, bottom + dy);
            dy = Math.max(0, Math.min(dy, bottomEdge() - bottom));
        } else {
            while (top(getChildAt(0)) - dy > top && getPosition(getChildAt(0)) > 0) {
                addRow(rowAt(recycler, getPosition(getChildAt(0)) - 1), top(getChildAt(0)), true);
            }
            dy = Math.min(0, Math.max(dy, top(getChildAt(0)) - top));
        }
        offsetChildrenVertical(-dy);
        recycleOutside(recycler);
        return dy;
    }

    /** Adds rows below the last one while its bottom is above limit. */
    private void fillBelow(RecyclerView.Recycler recycler, int limit) {
        int next = getPosition(getChildAt(getChildCount() - 1)) + 1;
        while (bottomEdge() < limit && next < getItemCount()) {
            addRow(rowAt(recycler, next), bottomEdge(), false);
            next = getPosition(getChildAt(getChildCount() - 1)) + 1;
        }
    }

    /** The views of the row that holds position, in adapter order. */
    private List<View> rowAt(RecyclerView.Recycler recycler, int position) {
        View view = recycler.getViewForPosition(position);
        GridSLM.LayoutParams section = (GridSLM.LayoutParams) view.getLayoutParams();
        int columns = columns(section);
        int start = position - (position - section.firstPosition) % columns;

        List<View> row = new ArrayList<>();
        for (int p = start; p < start + columns && p < getItemCount(); p++) {
            View item = p == position ? view : recycler.getViewForPosition(p);
            GridSLM.LayoutParams params = (GridSLM.LayoutParams) item.getLayoutParams();
            if (params.firstPosition != section.firstPosition || params.slm != section.slm) {
                // The next section starts inside this row's span.
                recycler.recycleView(item);
                break;
            }
            row.add(item);
        }
        return row;
    }

    /**
     * Attaches, measures and lays out a row with its top at y, or its bottom at y when above
     * (then it goes before the attached views).
     */
    private void addRow(List<View> row, int y, boolean above) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int cellWidth = width / columns((GridSLM.LayoutParams) row.get(0).getLayoutParams());
        int height = 0;
        for (int i = 0; i < row.size(); i++) {
            View view = row.get(i);
            if (above) {
                addView(view, i);
            } else {
                addView(view);
            }
            measureChildWithMargins(view, width - cellWidth, 0);
            height = Math.max(height, outerHeight(view));
        }
        int top = above ? y - height : y;
        for (int i = 0; i < row.size(); i++) {
            View view = row.get(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = getPaddingLeft() + i * cellWidth;
            int right = left + getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            layoutDecoratedWithMargins(view, left, top, right, top + outerHeight(view));
        }
    }

    /**
     * Recycles the rows wholly above or below the viewport. The views of one row share their
     * top, so a row above is one whose top is below the next row's top that is still at or above
     * the viewport's top.
     */
    private void recycleOutside(RecyclerView.Recycler recycler) {
        int firstTop = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            if (top(getChildAt(i)) <= getPaddingTop()) {
                firstTop = top(getChildAt(i));
            }
        }
        int bottom = getHeight() - getPaddingBottom();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (top(view) < firstTop || top(view) >= bottom) {
                removeAndRecycleView(view, recycler);
            }
        }
    }

    private int columns(GridSLM.LayoutParams params) {
        if (params.slm != GridSLM.ID || params.columnWidth <= 0) {
            return 1;
        }
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / params.columnWidth);
    }

    /** The top of the view's row: above its decoration and margin. */
    private int top(View view) {
        return getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private int bottomEdge() {
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            bottom = Math.max(bottom, getDecoratedBottom(view)
                    + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin);
        }
        return bottom;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }
}
