/*
 * Lets a screen get row taps from a RecyclerView through one callback that takes an adapter
 * position. A click listener is set on each child view when it is attached, and taps are turned
 * into positions at click time, so rows reused by the adapter report their current position. The
 * instance lives in the RecyclerView's tag, which makes addTo return it again.
 */
package com.obdelor.eurodermexcellence.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on the rows of a RecyclerView by adapter position. One instance per RecyclerView,
 * kept in its tag, so adding it again only replaces the listener.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * Taps on a view that has no adapter position, such as a row being removed, are ignored.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Takes the RecyclerView's tag; any other tag set on it later makes addTo create a second
        // instance.
        recyclerView.setTag(this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the adapter set on the row.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        // Reuses the instance kept in the tag, so calling addTo again only swaps the listener.
        if (recyclerView.getTag() instanceof ItemClickSupport) {
            return (ItemClickSupport) recyclerView.getTag();
        }
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Passing null stops the reports but keeps the row listeners in place.
        onItemClickListener = listener;
        return this;
    }
}
