package com.obdelor.eurodermexcellence.views.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FileDataModel;

import java.io.File;
import java.io.IOException;

/**
 * Shows a stored PDF (ARG_TYPE: a FileDataModel.FileType value, ARG_NAME: the file name), its
 * first page rendered into the screen.
 */
public class DocumentActivity extends BaseActivity {

    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_NAME = "ARG_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        initToolbar();
        titleTextView.setText(R.string.certificate);

        FileDataModel.FileType fileType = FileDataModel.FileType.getValue(getIntent().getIntExtra(ARG_TYPE, 0));
        File file = FileDataModel.getStoragePath(fileType, getIntent().getStringExtra(ARG_NAME));
        ImageView imageView = findViewById(R.id.imageView);
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            PdfRenderer.Page page = renderer.openPage(0);
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            renderer.close();
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            showMessage(R.string.certificate, R.string.error_ws);
        }
    }
}
