/*
 * Renders the stored user's id as a 512 by 512 QR code bitmap and shows the user's name above or
 * beside it. ZXing encodes the id into a bit matrix, which is copied pixel by pixel into a black
 * and white ARGB bitmap. With no stored user or no id, the screen shows neither name nor image.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.helper.FontManager;

/**
 * Shows the user's QR code: the user id that the organiser's scanner sends to confirm attendance.
 */
public class BarcodeActivity extends BaseActivity {

    /**
     * Width and height in pixels of both the encoded matrix and the bitmap.
     */
    private static final int QR_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        initToolbar();
        titleTextView.setText(R.string.qr_code);

        ImageView imageView = findViewById(R.id.imageView);
        TextView textView = findViewById(R.id.textView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, textView);

        UserManager.User user = UserManager.getStoredUser();
        if (user != null && user.getUserId() != null) {
            textView.setText(user.getFirstName() + " " + user.getLastName());
            try {
                BitMatrix matrix = new QRCodeWriter().encode(user.getUserId(), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
                // 512 × 512 = 262,144 colours, one per pixel, stored row by row.
                int[] pixels = new int[QR_SIZE * QR_SIZE];
                for (int y = 0; y < QR_SIZE; y++) {
                    for (int x = 0; x < QR_SIZE; x++) {
                        // Row-major index: the pixel at x 3, y 2 goes to 2 × 512 + 3 = 1027; a set
                        // module becomes black and an unset one white.
                        pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                imageView.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
            } catch (WriterException e) {
                // An encoding failure leaves the image view empty while the name is already shown.
                e.printStackTrace();
            }
        }
    }
}
