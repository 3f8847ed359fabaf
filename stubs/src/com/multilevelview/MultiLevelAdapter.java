/*
 * Stand-in for the multi-level list library's adapter (com.multilevelview), which no registry
 * serves: it shows the list it was given, which MultiLevelRecyclerView edits when groups toggle.
 */
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The caller's own list: toggling inserts and removes items in it. */
    final List<RecyclerViewItem> items;

    @SuppressWarnings("unchecked")
    public MultiLevelAdapter(List<?> items) {
        this.items = (List<RecyclerViewItem>) items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
