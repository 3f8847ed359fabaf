package com.obdelor.eurodermexcellence.helper.qr;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Gives every newly detected barcode its own tracker, all reporting to one listener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final BarcodeGraphicTracker.BarcodeListener listener;

    public BarcodeTrackerFactory(BarcodeGraphicTracker.BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // The barcode itself is unused. Every tracker reports to the same listener, which must
        // cope with several barcodes in a row.
        return new BarcodeGraphicTracker(listener);
    }
}
