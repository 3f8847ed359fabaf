package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.qr.CameraSource;
import com.obdelor.eurodermexcellence.helper.qr.CameraSourcePreview;
import com.obdelor.eurodermexcellence.views.fragments.ScanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The organiser's attendance scan: QR frames made from user ids go through the camera shadow's
 * preview callback, the barcode detector replacement and the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    private Activity activity;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        // the phone's back camera
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers camera 0 as back-facing so the scan screen finds a camera to open.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void tearDown() {
        // pausing stops the camera and its frame thread
        instrumentation.callActivityOnPause(activity);
    }

    @Test
    public void scanConfirmsAttendanceThenRefusesRepeatsAndUnknownIds() throws Exception {
        AppHost.logIn("olga", "olga2024");
        activity = AppHost.startApp();
        assertEquals("Home", title());

        View panel = (View) activity.findViewById(R.id.userProfileContainer).getParent();
        RecyclerView drawer = panel.findViewById(R.id.recyclerView);
        // For the organiser, drawer row 0 is Scan.
        drawer.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan", title());
        ScanFragment fragment = (ScanFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // the camera permission is asked; the system's dialog pauses the screen, which resumes
        // after the grant
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Pausing before the grant matches the real sequence, where the permission dialog covers
        // the screen.
        instrumentation.callActivityOnPause(activity);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // (Instrumentation.callActivityOnResume would not resume the fragments)
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "granted"));
        shadowOf(Looper.getMainLooper()).idle();

        // the preview's surface appears: the camera opens and previews
        SurfaceView surfaceView = (SurfaceView) ((CameraSourcePreview) fragment.getView().findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        CameraSource source = ReflectionHelpers.getField(fragment, "cameraSource");
        camera = ReflectionHelpers.getField(source, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        scan("U-1001");
        AlertDialog confirmed = assertMessage("Attendance confirmed.");
        // The backend records each confirmed id once, in scan order.
        assertEquals("[\"U-1001\"]", backend.data().get("attendanceConfirmed").toString());

        // while the message shows, another code is not sent
        showNoCode();
        feed("U-0000");
        // Gives the detector thread time to decode the frame, then delivers its result. No started
        // service means no request was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());

        dismiss(confirmed);
        scan("U-1001");
        dismiss(assertMessage("This attendee is already registered."));
        scan("U-0000");
        AlertDialog unknown = assertMessage("This attendee is not registered for the congress.");

        // the camera shadow has no zoom: give it zoom steps; a pinch that doubles the span zooms
        // from 1.0x to the 2.0x step
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 3);
        parameters.set("zoom-ratios", "100,150,200,300");
        // Zoom index 0 is ratio 100, which is 1.0x. The ratios are in hundredths, so index 2 is
        // ratio 200, or 2.0x.
        parameters.setZoom(0);
        camera.setParameters(parameters);
        View view = fragment.getView();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        // Pointer index 1 goes down. The span then goes from 400 to 500 to 1000 before the
        // pointers lift.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 700));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 750));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 1000));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1000));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertEquals(2, camera.getParameters().getZoom());

        // the organiser goes Home before the answer comes
        dismiss(unknown);
        // The request is only started here. It runs after the screen is left, and the id must
        // still be recorded.
        send("U-1002");
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.runServices();
        assertEquals("Home", title());
        assertEquals("[\"U-1001\",\"U-1002\"]", backend.data().get("attendanceConfirmed").toString());
    }

    /** Shows the code to the camera until the app sends it, then runs the request. */
    private void scan(String userId) throws Exception {
        send(userId);
        AppHost.runServices();
    }

    /** Shows the code to the camera until the app sends it. */
    private void send(String userId) throws Exception {
        feed(userId);
        // Waits at most 500 × 10 ms = 5 s for the app to start the request.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A frame without a code, decoded before the next one comes: the last code leaves the view. */
    private void showNoCode() throws Exception {
        feed(null);
        Thread.sleep(300);
    }

    /** Hands one preview frame (NV21) to the camera's callback, with the QR code of text if any. */
    private void feed(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds w × h luma bytes followed by w × h / 2 interleaved chroma bytes. For
        // example, 640 × 480 gives 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 255 with neutral chroma 128 makes a plain white frame.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            // Leaves a 20-pixel white border on every side around the code.
            int side = Math.min(size.width, size.height) - 40;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Dark modules become luma 0. Only the luma plane is written, offset by the
                    // 20-pixel border.
                    if (code.get(x, y)) frame[(y + 20) * size.width + x + 20] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private AlertDialog assertMessage(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Scan", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Taps OK on the message, which re-arms the scan, and takes the code out of view. */
    private void dismiss(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A blank frame after dismissing makes the next showing of the same code count as a new
        // scan.
        showNoCode();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** A finger event with one pointer per x, all at the same height. */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so index 1 in a POINTER_DOWN action names the second
            // x.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
