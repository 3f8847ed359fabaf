package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.obdelor.eurodermexcellence.helper.FileDataModel;

import java.io.File;

/**
 * Shows a stored PDF (ARG_TYPE: a FileDataModel.FileType value, ARG_NAME: the file name): hands it
 * to the device's PDF viewer through the app's FileProvider, read-only.
 */
public class DocumentActivity extends BaseActivity {

    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_NAME = "ARG_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing ARG_TYPE reads as 0.
        FileDataModel.FileType fileType = FileDataModel.FileType.getValue(getIntent().getIntExtra(ARG_TYPE, 0));
        File file = FileDataModel.getStoragePath(fileType, getIntent().getStringExtra(ARG_NAME));
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".files", file), "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // Closes at once with no layout; this screen only hands the file on.
        finish();
    }
}
