/*
 * Gives each screen common plumbing that it switches on in a set order: after setContentView a
 * subclass calls initToolbar, and loadBaseViews when its layout has a search view. As
 * DataModelListener the activity is passed to data-model calls; the base callbacks only show or
 * hide the progress dialog, and subclasses override them, calling super first, to react to each
 * DownloadOperation. The camera permission outcome reaches onWritePermissionListener, which a
 * subclass sets before calling checkPermission. The day and program caches are static, so every
 * instance reads and writes the same maps.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DataModelListener;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.SearchRequest;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FileDataModel;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.views.SearchView;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Shared base for activities: the toolbar with its back and right buttons, the progress dialog
 * driven by data-model callbacks, message dialogs, the camera permission flow, the optional search
 * view and the in-memory caches of days and programs.
 */
public class BaseActivity extends AppCompatActivity implements DataModelListener, View.OnClickListener {

    /**
     * Called with the camera permission result; granted may arrive synchronously from
     * checkPermission or later from onRequestPermissionsResult.
     */
    public interface OnWritePermissionListener {
        void signalWritePermissionGranted();
        void signalWritePermissionUnaccepted();
    }

    /**
     * Request code that lets onRequestPermissionsResult tell this request apart from others, which
     * go to the superclass.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Shared by every screen of the process; filled by the program and day lookups that climb the
     * parent chain.
     */
    private static final HashMap<String, Day> dayCache = new HashMap<>();
    /**
     * Keyed by program id; like dayCache it lasts as long as the process.
     */
    private static final HashMap<String, Program> programCache = new HashMap<>();

    /**
     * The four toolbar fields stay null until initToolbar runs.
     */
    protected Toolbar toolbar;
    protected TextView titleTextView;
    protected ImageButton leftBarButton;
    protected ImageButton rightBarButton;

    /**
     * May stay null; every notification checks it first.
     */
    protected OnWritePermissionListener onWritePermissionListener;

    /**
     * Created on the first show and reused afterwards.
     */
    private ProgressDialog progressDialog;
    private SearchView searchView;

    /**
     * Links the toolbar views of the layout's view_toolbar include; call after setContentView.
     */
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.titleTextView);
        leftBarButton = findViewById(R.id.leftBarButton);
        rightBarButton = findViewById(R.id.rightBarButton);
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, titleTextView);
        // Both buttons report to onClick below, which subclasses override while calling super.
        leftBarButton.setOnClickListener(this);
        rightBarButton.setOnClickListener(this);
    }

    /**
     * Empty hook; a subclass overrides it to give the right button an action.
     */
    protected void rightBarButtonPressed() {
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity; any other view is ignored here and left to the
        // subclass's onClick.
        if (v == leftBarButton) {
            onBackPressed();
        } else if (v == rightBarButton) {
            rightBarButtonPressed();
        }
    }

    // PROGRESS
    /**
     * Requests chain one after another, so a call while the dialog shows keeps that one dialog.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            // Not cancellable, so the user cannot dismiss it while an operation runs; only
            // hideProgressDialog removes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.setCancelable(false);
        }
        // A finishing activity gets no new dialog, and a dialog already showing is not shown
        // again.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving its activity.
        hideProgressDialog();
        super.onDestroy();
    }

    // MESSAGES
    public void showMessage(int title, int message) {
        // Resolves the message resource and hands it to the string overload.
        showMessage(title, getString(message));
    }

    public void showMessage(int title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    public void showMessage(int title, int message, DialogInterface.OnClickListener listener) {
        // Not cancellable, so the dialog closes only through OK and the listener always runs.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, listener).show();
    }

    public void showDecideMessage(String title, String message, int positiveText,
                                  DialogInterface.OnClickListener positiveListener, int negativeText) {
        // The negative button has no listener and just closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, null).show();
    }

    public void showDecideMessageWithCancel(int title, int message, int firstText, DialogInterface.OnClickListener firstListener,
                                            int secondText, DialogInterface.OnClickListener secondListener) {
        // The neutral cancel button closes the dialog without calling either listener.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(firstText, firstListener)
                .setNegativeButton(secondText, secondListener)
                .setNeutralButton(R.string.cancel, null).show();
    }

    // DATA MODEL
    @Override
    public Context getContextForDownloadService() {
        return this;
    }

    @Override
    public void dataModelOperationStarted(DownloadOperation downloadOperation) {
        // Each operation start shows the dialog and both outcomes below hide it, so subclasses
        // that call super keep it balanced.
        showProgressDialog();
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        hideProgressDialog();
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object result) {
        hideProgressDialog();
    }

    // PERMISSIONS
    /**
     * Checks the camera permission; the listener hears the outcome, at once when it is granted
     * already.
     */
    protected void checkPermission() {
        // Already granted: the listener hears it at once and nothing is requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (onWritePermissionListener != null) {
                onWritePermissionListener.signalWritePermissionGranted();
            }
            return;
        }

        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // No rationale needed: the system request is made straight away, without the snackbar.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // Rationale case: an indefinite snackbar waits for OK before the system request is made.
        Snackbar.make(findViewById(android.R.id.content), R.string.dialog_permission_writeExternal_message,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, RC_HANDLE_CAMERA_PERM);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass untouched.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, as when the request is interrupted, counts as a denial; only one
        // permission was asked for, so index 0 is enough.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (onWritePermissionListener != null) {
                onWritePermissionListener.signalWritePermissionGranted();
            }
            return;
        }

        // The denial reaches the listener once the user dismisses the explanation.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_permission_writeExternal_title)
                .setMessage(R.string.dialog_permission_writeExternal_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onWritePermissionListener != null) {
                            onWritePermissionListener.signalWritePermissionUnaccepted();
                        }
                    }
                }).show();
    }

    // IMAGES
    public Bitmap inputStreamConvert(InputStream inputStream) {
        // BitmapFactory returns null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(inputStream);
    }

    public String base64Convert(Bitmap bitmap) {
        return FileDataModel.bitmapToBase64(bitmap);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so any view attached to the focused window serves.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // SEARCH
    /**
     * Links the layout's search view; finishing a search goes to goToSearchActivity.
     */
    protected void loadBaseViews(SearchRequest searchRequest) {
        // The layout must contain R.id.searchView.
        searchView = findViewById(R.id.searchView);
        searchView.setListener(new SearchView.ISearchViewListener() {
            @Override
            public void searchFinished(SearchRequest searchRequest) {
                goToSearchActivity(searchRequest);
            }
        });

        // Without a request the field keeps whatever text it has.
        if (searchRequest != null)
            searchView.setData(searchRequest);
    }

    protected void goToSearchActivity(SearchRequest searchRequest) {
        // REORDER_TO_FRONT brings an existing SearchActivity forward instead of stacking a new
        // one; that instance then receives the request through onNewIntent.
        startActivity(new Intent(this, SearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(SearchActivity.ARG_SEARCH_REQUEST, searchRequest));
    }

    // TABS
    public static void changeTabsFont(TabLayout tabLayout) {
        // Relies on the TabLayout's first child being the strip of tab views, each a ViewGroup;
        // every TextView directly inside a tab gets the semi-bold face.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView) {
                    FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, (TextView) tab.getChildAt(j));
                }
            }
        }
    }

    // CACHES
    /**
     * A null object (a lookup that found nothing) is not cached.
     */
    public static void saveDayToCache(Day day) {
        if (day != null) {
            // A later day with the same id replaces the earlier entry.
            dayCache.put(day.getId(), day);
        }
    }

    public static Day retrieveDayFromCache(String dayId) {
        // Null when the id was never cached.
        return dayCache.get(dayId);
    }

    public static void saveProgramToCache(Program program) {
        if (program != null) {
            programCache.put(program.getId(), program);
        }
    }

    public static Program retrieveProgramFromCache(String programId) {
        // Null when the id was never cached.
        return programCache.get(programId);
    }
}
