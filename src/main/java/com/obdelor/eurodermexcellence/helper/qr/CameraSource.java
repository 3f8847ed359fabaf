package com.obdelor.eurodermexcellence.helper.qr;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera preview and hands its frames (NV21) to a detector. Frames are decoded one at a
 * time on a separate thread; a frame arriving while another is decoded replaces any frame still
 * waiting, so stale frames are dropped.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private final Context context;
    private final Detector<?> detector;

    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Only requests. Each is matched to the closest value the opened camera supports.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;

    private Camera camera;
    private Camera.Size previewSize;
    private FrameProcessor frameProcessor;
    private Thread frameThread;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public static class Builder {

        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        /** One of Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        /** The camera uses its supported preview size closest to this one. */
        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        /** The camera uses its supported frame rate range closest to this rate. */
        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        /** A Camera.Parameters focus mode, applied when the camera supports it. */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        /** A Camera.Parameters flash mode, applied when the camera supports it. */
        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts handing frames to
     * the detector. Does nothing while already started.
     */
    public void start(SurfaceHolder holder) throws IOException {
        // A second start is ignored and keeps the open camera.
        if (camera != null) {
            return;
        }
        camera = createCamera();
        camera.setPreviewDisplay(holder);
        camera.startPreview();

        // The frame size must be the chosen preview size, or the detector would misread the NV21
        // bytes.
        frameProcessor = new FrameProcessor(previewSize.width, previewSize.height);
        frameThread = new Thread(frameProcessor, "CameraSource frames");
        frameThread.start();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                frameProcessor.setNextFrame(data);
            }
        });
    }

    /** Closes the camera and waits for the frame being decoded; start may be called again. */
    public void stop() {
        if (camera != null) {
            // Cleared before release so no frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (frameThread != null) {
            // Wakes the frame thread. The join then waits for any frame being decoded, so the
            // detector is idle when stop returns.
            frameProcessor.stop();
            try {
                frameThread.join();
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller.
                Thread.currentThread().interrupt();
            }
            frameThread = null;
        }
    }

    /** Stops and releases the detector; the source cannot be started again. */
    public void release() {
        stop();
        // Released only after stop has joined the frame thread, so no frame reaches a released
        // detector.
        detector.release();
    }

    /**
     * Multiplies the camera's magnification by scale, using the closest zoom step between 0 and
     * the camera's maximum; ignored when the camera has no zoom.
     */
    public void doZoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        // Ratios are in hundredths. At ratio 200 with scale 1.5 the target is 300, and the step
        // whose ratio is nearest 300 is chosen.
        float target = ratios.get(parameters.getZoom()) * scale;
        int zoom = 0;
        // The ratio list has getMaxZoom() + 1 entries, so the last index is included.
        for (int i = 1; i <= parameters.getMaxZoom(); i++) {
            if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(zoom) - target)) {
                zoom = i;
            }
        }
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    private Camera createCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera with the requested facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new IOException("No camera with facing " + facing);
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        // Closest by summed width and height difference; ties keep the earlier size. For a
        // 1024x768 request, 1280x720 scores 304 and 960x720 scores 112, so 960x720 wins.
        previewSize = parameters.getSupportedPreviewSizes().get(0);
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (sizeDistance(size) < sizeDistance(previewSize)) {
                previewSize = size;
            }
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Ranges are in frames per second times 1000.
        int fps = (int) (requestedFps * 1000);
        int[] fpsRange = null;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            // For a 30000 request, [15000, 30000] scores 15000 and [30000, 30000] scores 0, so the
            // fixed range wins.
            if (fpsRange == null || fpsDistance(range, fps) < fpsDistance(fpsRange, fps)) {
                fpsRange = range;
            }
        }
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // Matches the format FrameProcessor declares to the detector.
        parameters.setPreviewFormat(ImageFormat.NV21);

        if (focusMode != null && supports(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && supports(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation(info));
        return camera;
    }

    /** The preview's rotation that makes it upright on the screen in its current rotation. */
    private int displayOrientation(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation is 0 to 3 quarter turns, so this gives 0, 90, 180 or 270.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored. With orientation 270 and a 90-degree display: (270 + 90)
            // % 360 = 0, giving 0. A back camera at 90 on an unrotated display gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int sizeDistance(Camera.Size size) {
        return Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
    }

    private static int fpsDistance(int[] range, int fps) {
        return Math.abs(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - fps)
                + Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps);
    }

    private static boolean supports(List<String> modes, String mode) {
        // A null list, as for a camera without flash, counts as unsupported.
        return modes != null && modes.contains(mode);
    }

    /** Decodes the latest frame on the frame thread until stopped. */
    private class FrameProcessor implements Runnable {

        private final int width;
        private final int height;
        /**
         * Guarded by this object's monitor, like pendingFrame.
         */
        private boolean active = true;
        private byte[] pendingFrame;

        FrameProcessor(int width, int height) {
            this.width = width;
            this.height = height;
        }

        synchronized void setNextFrame(byte[] data) {
            // Overwrites any frame not yet taken, so only the newest is decoded and the camera
            // callback never waits for the detector.
            pendingFrame = data;
            notifyAll();
        }

        synchronized void stop() {
            active = false;
            notifyAll();
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (this) {
                    while (active && pendingFrame == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread like stop.
                            return;
                        }
                    }
                    // Checked after the wait, so stop wins even when a frame is pending.
                    if (!active) {
                        return;
                    }
                    data = pendingFrame;
                    pendingFrame = null;
                }
                // Decoded outside the lock, so a new frame can be handed over during decoding.
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                        .build());
            }
        }
    }
}
