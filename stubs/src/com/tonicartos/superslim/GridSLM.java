/*
 * Stand-in for the sectioned layout library's grid section type (com.tonicartos.superslim),
 * which no registry serves: an item whose params name this id is a cell of its section's grid.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSLM {

    public static final int ID = 2;

    private GridSLM() {
    }

    /**
     * Item params telling LayoutManager the item's section (its first position), the section's
     * layout type and, for grids, the wanted column width.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        int firstPosition;
        int slm = LinearSLM.ID;
        int columnWidth;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                firstPosition = other.firstPosition;
                slm = other.slm;
                columnWidth = other.columnWidth;
            }
        }

        /** The params themselves when they are already section params, else a copy of them. */
        public static LayoutParams from(ViewGroup.LayoutParams params) {
            if (params instanceof LayoutParams) {
                return (LayoutParams) params;
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) params);
            }
            return params == null
                    ? new LayoutParams(MATCH_PARENT, WRAP_CONTENT) : new LayoutParams(params);
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public void setSlm(int slm) {
            this.slm = slm;
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
