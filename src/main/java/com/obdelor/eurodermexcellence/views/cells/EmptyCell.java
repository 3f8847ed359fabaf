/*
 * Holds an item view without looking up or binding any child views, so the row shows its inflated
 * layout unchanged.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyCell extends RecyclerView.ViewHolder {

    public EmptyCell(View itemView) {
        super(itemView);
    }
}
