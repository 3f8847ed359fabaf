/*
 * Stand-in for the vision library's tracker (com.google.android.gms.vision), which no registry
 * serves: follows one item over consecutive frames.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    /** The item was seen for the first time. */
    public void onNewItem(int id, T item) {
    }

    /** The item is still seen in a later frame. */
    public void onUpdate(T item) {
    }

    /** The item is gone from the frames, or the processor was released. */
    public void onDone() {
    }
}
