/*
 * Hosts a SurfaceView sized to this whole group and starts a camera source on it once two things
 * are true: start has been called and the surface exists. start records the request, and the
 * surface callback retries it when the surface is created, so the two may happen in either order.
 * stop clears a pending request, and release also frees the source and forgets it.
 */
package com.obdelor.eurodermexcellence.helper.qr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a camera source's preview on a surface filling this view. A start requested before the
 * surface exists happens once the surface is created.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    /**
     * Set by start and cleared by stop and by a successful startIfReady, so one request starts the
     * camera at most once; a surface created again later does not restart it without a new start
     * call.
     */
    private boolean startRequested;
    /**
     * Follows the surface lifetime reported by SurfaceCallback.
     */
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        // Stop works before any start too, when no source has been given yet.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        stop();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // Cleared before starting so that a later surfaceCreated does not start the same
            // source a second time.
            startRequested = false;
            cameraSource.start(surfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The child sits at the group's origin with exactly the group's size, so the preview fills
        // the whole area.
        surfaceView.layout(0, 0, width, height);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                // The callback cannot throw, so a failed start is only logged here and the request
                // stays cleared.
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }
}
