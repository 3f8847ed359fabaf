package com.obdelor.eurodermexcellence.helper.qr;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode seen by the detector and reports it to the listener when it first appears.
 * Frames are decoded off the main thread, so the report is posted to the main thread, where the
 * listener may touch views.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    public interface BarcodeListener {
        void onNewItem(Barcode barcode);
    }

    private final BarcodeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BarcodeGraphicTracker(BarcodeListener listener) {
        this.listener = listener;
    }

    /**
     * Called once per new barcode id; later updates of the same barcode are not reported.
     */
    @Override
    public void onNewItem(int id, final Barcode barcode) {
        // barcode is final so the runnable can still read it after this call returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNewItem(barcode);
            }
        });
    }
}
