/*
 * Stand-in for the vision library's multi processor (com.google.android.gms.vision), which no
 * registry serves: one tracker per item, kept while the item is seen in consecutive frames.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(SparseArray<T> items) {
        for (int i = trackers.size() - 1; i >= 0; i--) {
            // An item missing from a single frame ends its tracker with onDone at once in this
            // stub; the library's MultiProcessor first allows a gap of several frames.
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                trackers.valueAt(i).onDone();
                trackers.removeAt(i);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(items.valueAt(i));
                trackers.put(id, tracker);
                tracker.onNewItem(id, items.valueAt(i));
            } else {
                tracker.onUpdate(items.valueAt(i));
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {

        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
