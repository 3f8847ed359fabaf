/*
 * Stand-in for the vision library's detector (com.google.android.gms.vision), which no registry
 * serves: it finds items in a frame and hands them to its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    /** The items found in the frame, keyed by an id that stays the same for the same item. */
    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detection runs in this process, so the detector is always ready. */
    public boolean isOperational() {
        return true;
    }

    /** Detects the frame's items and hands them to the processor, on the caller's thread. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        // Without a processor the detected items are dropped here; the library's detector throws
        // instead.
        if (processor != null) {
            processor.receiveDetections(items);
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Receives the items found in each frame. */
    public interface Processor<T> {
        void receiveDetections(SparseArray<T> items);

        void release();
    }
}
