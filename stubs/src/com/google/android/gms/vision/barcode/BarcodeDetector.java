/*
 * Stand-in for the vision library's barcode detector (com.google.android.gms.vision.barcode),
 * which no registry serves: decodes a QR code in a frame's luminance with ZXing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

public class BarcodeDetector extends Detector<Barcode> {

    private final QRCodeReader reader = new QRCodeReader();

    private BarcodeDetector() {
    }

    /** At most one code per frame, keyed by its value's hash so the same code keeps its id. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frame.getWidth(),
                frame.getHeight(), 0, 0, frame.getWidth(), frame.getHeight(), false);

        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            // Reads only QR, one code per frame; the library reads many formats and several codes.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            barcodes.put(result.getText().hashCode(), new Barcode(result.getText()));
        } catch (ReaderException e) {
            // No readable code in this frame.
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
