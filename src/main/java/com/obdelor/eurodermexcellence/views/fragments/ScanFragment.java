package com.obdelor.eurodermexcellence.views.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.helper.qr.BarcodeGraphicTracker;
import com.obdelor.eurodermexcellence.helper.qr.BarcodeTrackerFactory;
import com.obdelor.eurodermexcellence.helper.qr.CameraSource;
import com.obdelor.eurodermexcellence.helper.qr.CameraSourcePreview;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Scans a barcode whose raw value is sent as a user id to confirm congress attendance; the camera
 * source is only built once permission is granted.
 */
public class ScanFragment extends BaseFragment implements BaseActivity.OnWritePermissionListener,
        BarcodeGraphicTracker.BarcodeListener {

    private static final String TAG = "Barcode-reader";
    private static final int RC_HANDLE_GMS = 9001;

    private CameraSource cameraSource;
    private CameraSourcePreview preview;

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Guards against sending a confirmation for every frame; it stays true until the user
     * dismisses the result alert.
     */
    private boolean found = false;

    public ScanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan, container, false);

        // Set before checkPermission so the grant callback reaches this fragment and creates the
        // camera source.
        onWritePermissionListener = this;

        preview = (CameraSourcePreview) view.findViewById(R.id.preview);

        checkPermission();

        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pinch gestures are routed to the scale detector, which drives camera zoom when
                // the gesture ends.
                return scaleGestureDetector.onTouchEvent(event);
            }
        });

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        startCameraSource();
    }

    @Override
    public void onPause() {

        super.onPause();

        if (preview != null) {
            // The preview is stopped on pause and restarted from onResume with the same camera
            // source.
            preview.stop();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (preview != null) {
            try
            {
                preview.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void signalWritePermissionGranted() {

        createCameraSource();
    }

    @Override
    public void signalWritePermissionUnaccepted() {

    }

    @Override
    public void onNewItem(Barcode barcode) {

        // The tracker can report several new barcodes in a row; only the first one is sent until
        // the alert is dismissed.
        if (!found) {

            found = true;

            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("userId", barcode.rawValue);
            RestDataModel.confirmAttendanceCongress(parameters, this);
        }
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation operation, int errorCode) {

        super.dataModelOperationFailed(operation, errorCode);

        if (operation == DownloadOperation.POST_CONFIRM_ATTENDANCE_CONGRESS) {

            // A conflict means the scanned user is already confirmed, not found that the user is not
            // registered; every other failure shows a generic server error.
            if (errorCode == HttpURLConnection.HTTP_CONFLICT)
                showAlertInMainThread(R.string.scan, R.string.scanned_already_registered);
            else if (errorCode == HttpURLConnection.HTTP_NOT_FOUND)
                showAlertInMainThread(R.string.scan, R.string.scanned_not_registered);
            else
                showAlertInMainThread(R.string.scan, R.string.error_scanner_server);
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation operation, int code, Object result) {

        super.dataModelOperationSuccessful(operation, code, result);

        if (operation == DownloadOperation.POST_CONFIRM_ATTENDANCE_CONGRESS)
            showAlertInMainThread(R.string.scan, R.string.scanned_ok);
    }

    private void createCameraSource() {

        Context context = getContext();

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            // isOperational() tells whether the native detector libraries are available yet;
            // until they are, no barcodes will be detected.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver just returns the current sticky broadcast, which is
            // non-null only while storage is low.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(context, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        // The torch stays on while the preview runs.
        cameraSource =
                new CameraSource.Builder(context, barcodeDetector)
                        .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                        .setRequestedPreviewSize(1600, 1024)
                        .setRequestedFps(15.0f)
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
                        .build();
    }

    private void startCameraSource() throws SecurityException {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getContext());
        // The dialog only informs the user; the code below still tries to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        // Null until permission is granted or after a failed start; the preview is then left
        // unstarted.
        if (cameraSource != null) {
            try {
                preview.start(cameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // The source is dropped after a start failure so later resumes do not retry it.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false lets the detector keep accumulating scale until the gesture ends, so
            // zoom uses the total factor.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Zoom is applied once per gesture, with the scale factor reported at the end.
            if (cameraSource != null)
                cameraSource.doZoom(detector.getScaleFactor());
        }
    }

    private void showAlertInMainThread(int title, int message) {

        // Data-model callbacks may arrive off the main thread, so the dialog is posted to the UI
        // thread; getActivity() is null once the fragment is detached, and then nothing is shown.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                activity.showMessage(title, message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Dismissing the result re-arms scanning for the next barcode.
                                found = false;
                            }
                        });
            }
        });
    }
}
