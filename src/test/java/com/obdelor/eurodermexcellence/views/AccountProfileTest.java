/*
 * Drives the own profile and an attendee's profile through the real screens against the backend
 * replacement. It checks what the rows show and what the backend's data holds afterwards. Each
 * test logs in, starts the app through AppHost and opens PersonalProfileActivity from the intent
 * the menu activity started. It runs AppHost.runServices after each user action that talks to the
 * server, because the server-side effects, such as the public flag, the uploaded photo and its
 * deletion, only happen once the queued service has run. Pictures load on other threads, so colour
 * checks first wait with Screens.await and then assert.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.helper.FileDataModel;
import com.obdelor.eurodermexcellence.views.activities.BarcodeActivity;
import com.obdelor.eurodermexcellence.views.activities.DocumentActivity;
import com.obdelor.eurodermexcellence.views.activities.ImageDetailActivity;
import com.obdelor.eurodermexcellence.views.activities.PersonalProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The own profile from the drawer header (fields, public toggle, certificate, photo, QR code) and
 * an attendee's profile from the attendee list, against the backend replacement. (Its My notes
 * button is run in NotesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    /**
     * Started before each test and stopped after it, tearing down Glide as well.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The no_image placeholder's colour, and that of carla's picture in the backend's data file. */
    private static final int NO_IMAGE_GREY = 0xff9e9e9e;
    /**
     * Compared with a tolerance through shows, since JPEG shifts colours slightly.
     */
    private static final int CARLA_GREEN = 0xff2e7d32;

    /**
     * The menu activity from startApp, whose drawer header also shows the profile picture.
     */
    private Activity menu;
    /**
     * Set by openOwnProfile, or by the attendee test from the row click's intent.
     */
    private PersonalProfileActivity profile;

    @Test
    public void ownProfileShowsUserAndTogglesPublicOnlyWhenServerAccepts() throws Exception {
        openOwnProfile("anna", "anna2024");
        assertEquals("Personal profile", title(profile));
        assertEquals(Arrays.asList("Anna Berger", "Show my profile to other attendees", "Download your certificate",
                "anna.berger@example.org", "University Hospital Vienna", "2022, 2024", "Vienna, Austria"), profileTexts());
        assertTrue(checkButton().isSelected());

        checkButton().performClick();
        assertTrue(checkButton().isSelected());
        AppHost.runServices();
        assertFalse(checkButton().isSelected());
        assertFalse(user("anna").get("isPublic").getAsBoolean());
        assertFalse(UserManager.getStoredUser().getPublic());

        // an expired session: the server refuses and the toggle stays
        UserManager.storeBearer("expired");
        checkButton().performClick();
        AppHost.runServices();
        Screens.assertMessage("Personal profile", "The data could not be loaded. Please check your connection and try again.");
        assertFalse(checkButton().isSelected());
        assertFalse(user("anna").get("isPublic").getAsBoolean());
    }

    @Test
    public void certificateRowOpensTheStoredPdf() throws Exception {
        openOwnProfile("anna", "anna2024");
        // Row 2 is the certificate row.
        row(2).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), intent.getComponent().getClassName());

        // DocumentActivity finishes itself after handing the file to a viewer with ACTION_VIEW, a
        // PDF type and the read grant.
        Activity document = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        assertTrue(document.isFinishing());
        Intent viewer = shadowOf(document).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // Masking tests just this flag, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // the viewer reads what GET_CERTIFICATION stored
        Robolectric.buildContentProvider(FileProvider.class).create();
        // (left open: closing a ParcelFileDescriptor fails in Robolectric on JDK 17)
        InputStream in = document.getContentResolver().openInputStream(viewer.getData());
        // ISO_8859_1 maps every byte to one char, so binary PDF content survives intact for the
        // startsWith and contains checks.
        String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("This certifies that Dr. Anna Berger"));
    }

    @Test
    public void userWithoutCertificateSeesDisabledRowThatOpensNothing() throws Exception {
        // This user has no certificate: the row shows a waiting text, its icon is disabled and no
        // file sits at the certificate's storage path.
        openOwnProfile("ben", "ben2024");
        View pdfRow = row(2);
        assertEquals("Your certificate will be available after the congress evaluation.",
                ((TextView) pdfRow.findViewById(R.id.textView)).getText().toString());
        assertFalse(pdfRow.findViewById(R.id.imageView).isEnabled());
        assertFalse(FileDataModel.getStoragePath(FileDataModel.FileType.USER_CERTIFICATE, "certificate").exists());

        pdfRow.performClick();
        // A click on the disabled row starts no activity.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromGalleryAndCameraIsUploadedAndDeletedAfterConfirming() throws Exception {
        openOwnProfile("anna", "anna2024");
        ImageView header = menu.findViewById(R.id.profileImageView);
        // no picture yet: the placeholder, and nothing to delete
        Screens.await(() -> row(0).findViewById(R.id.deleteButton).getVisibility() == View.GONE);
        assertTrue(shows(row(0).findViewById(R.id.imageView), NO_IMAGE_GREY));

        // gallery
        row(0).findViewById(R.id.button).performClick();
        // Positive picks from the gallery, negative opens the camera, neutral cancels.
        AlertDialog choice = Screens.assertMessage("Add photo", "Choose a photo from your gallery or take a new one.");
        assertEquals("Camera", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(choice, DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40 by 40 red PNG on disk is handed back as the pick result through a file URI.
        File png = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap gallery = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        gallery.eraseColor(Color.RED);
        gallery.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppHost.runServices();
        // A PNG from the gallery still reaches the server as a JPEG of the same 40-pixel width.
        assertJpeg(user("anna").get("profileImage").getAsString());
        // the profile and the drawer header (it heard EVENT_PICTURE) show the picture from the server
        Screens.await(() -> shows(row(0).findViewById(R.id.imageView), Color.RED) && shows(header, Color.RED));
        assertTrue(shows(header, Color.RED));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.deleteButton).getVisibility());

        // camera, after the permission is asked for and granted
        user("anna").remove("profileImage");
        row(0).findViewById(R.id.button).performClick();
        click(Screens.assertMessage("Add photo", "Choose a photo from your gallery or take a new one."), DialogInterface.BUTTON_NEGATIVE);
        // Choosing the camera first requests the CAMERA permission and starts no capture.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(profile).getLastRequestedPermission().requestedPermissions));
        // the system asks the user; no camera yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(profile).getNextStartedActivity().getAction());
        // Grants the permission and then plays the user's answer by calling
        // onRequestPermissionsResult by hand with the recorded request code; only then is the
        // capture intent started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(shadowOf(profile).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap camera = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        camera.eraseColor(Color.BLUE);
        // The camera result carries its bitmap in the data extra.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", camera));
        AppHost.runServices();
        assertJpeg(user("anna").get("profileImage").getAsString());
        Screens.await(() -> shows(row(0).findViewById(R.id.imageView), Color.BLUE) && shows(header, Color.BLUE));
        assertTrue(shows(header, Color.BLUE));

        // delete: nothing is sent before "yes"
        row(0).findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = Screens.assertMessage("Delete picture", "Do you really want to delete your profile picture?");
        // Nothing is queued while the confirmation dialog is open; the delete is only sent after
        // the positive button.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        AppHost.runServices();
        // The server's record loses its picture, and the profile row and the drawer header fall
        // back to the grey placeholder.
        assertFalse(user("anna").has("profileImage"));
        // the placeholder is back, and the button hidden again
        Screens.await(() -> row(0).findViewById(R.id.deleteButton).getVisibility() == View.GONE);
        assertTrue(shows(row(0).findViewById(R.id.imageView), NO_IMAGE_GREY));
        assertTrue(shows(header, NO_IMAGE_GREY));
    }

    @Test
    public void qrButtonShowsTheUserIdTheScannerSends() throws Exception {
        openOwnProfile("anna", "anna2024");
        row(0).findViewById(R.id.scanButton).performClick();
        // BarcodeActivity is built from the intent the scan button started.
        Activity barcode = Robolectric.buildActivity(BarcodeActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("QR code", title(barcode));
        assertEquals("Anna Berger", ((TextView) barcode.findViewById(R.id.textView)).getText().toString());
        // The shown bitmap's pixels are decoded back with ZXing's QR reader, so the check covers
        // what the code encodes, not just that an image appears.
        Bitmap qr = ((BitmapDrawable) ((ImageView) barcode.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String value = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // the organiser's scanner sends this as userId
        assertEquals(user("anna").get("userId").getAsString(), value);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attendeeProfileShowsThatAttendeeAndOpensThePhoto() throws Exception {
        // Login comes before startApp so the app starts with a stored user; the drawer row tap
        // starts the attendee load, which runServices then runs.
        AppHost.logIn("anna", "anna2024");
        menu = AppHost.startApp();
        AccountTest.tapDrawerRow(menu, "Attendees");
        AppHost.runServices();
        RecyclerView attendees = ((FragmentActivity) menu).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.recyclerView);
        // Finds the row by its bound name; indexOf gives -1 if it is absent, and scrollTo then
        // fails.
        int carla = Screens.rowTexts(attendees, R.id.nameTextView).indexOf("Carla Rossi");
        View carlaRow = scrollTo(attendees, carla);
        Screens.await(() -> shows(carlaRow.findViewById(R.id.imageView), CARLA_GREEN));
        assertTrue(shows(carlaRow.findViewById(R.id.imageView), CARLA_GREEN));
        carlaRow.performClick();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        profile = Robolectric.buildActivity(PersonalProfileActivity.class, intent).setup().get();
        // For someone else's profile the title is Attendees, the notes button is hidden and the
        // switch and certificate rows are absent, so profileTexts lists contact fields only.
        assertEquals("Attendees", title(profile));
        assertEquals(View.GONE, profile.findViewById(R.id.notesButton).getVisibility());
        assertEquals(Arrays.asList("Carla Rossi", "carla.rossi@example.org", "Policlinico di Milano", "2024",
                "Milan, Italy", "+39 02 5503 200"), profileTexts());
        Screens.await(() -> shows(row(0).findViewById(R.id.imageView), CARLA_GREEN));
        assertTrue(shows(row(0).findViewById(R.id.imageView), CARLA_GREEN));
        // There is no delete button on another attendee's photo.
        assertEquals(View.GONE, row(0).findViewById(R.id.deleteButton).getVisibility());

        row(0).findViewById(R.id.button).performClick();
        Intent image = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        // The extra is checked only for that path part.
        assertTrue(image.getStringExtra(ImageDetailActivity.ARG_NOTE_IMAGE).contains("/E-1003?"));
        Activity detail = Robolectric.buildActivity(ImageDetailActivity.class, image).setup().get();
        assertEquals("Personal profile", title(detail));
        Screens.await(() -> shows(detail.findViewById(R.id.imageView), CARLA_GREEN));
        assertTrue(shows(detail.findViewById(R.id.imageView), CARLA_GREEN));
    }

    /** Logs in, starts the app and opens the own profile from the drawer header. */
    private void openOwnProfile(String username, String password) throws Exception {
        // The order matters: login first, so startApp opens the logged-in menu, and runServices
        // last, so the profile screen's own loads run after it is set up.
        AppHost.logIn(username, password);
        menu = AppHost.startApp();
        menu.findViewById(R.id.userProfileContainer).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        profile = Robolectric.buildActivity(PersonalProfileActivity.class, intent).setup().get();
        AppHost.runServices();
    }

    /** Every text the profile's rows show, row by row. */
    private List<String> profileTexts() {
        // Each row has either a title or, if it has none, a subtitle, and that is what is taken.
        // For example, a row with only a subtitle of 2024 gives 2024.
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        List<String> titles = Screens.rowTexts(list, R.id.textView);
        List<String> subtitles = Screens.rowTexts(list, R.id.subtitleTextView);
        for (int i = 0; i < titles.size(); i++) {
            texts.add(titles.get(i) != null ? titles.get(i) : subtitles.get(i));
        }
        return texts;
    }

    /** The profile row at that position, as laid out on the screen. */
    private View row(int position) {
        // Scrolls first so the row is laid out; only laid-out rows have a view holder.
        return scrollTo((RecyclerView) profile.findViewById(R.id.recyclerView), position);
    }

    private View checkButton() {
        // The public switch sits in row 1.
        return row(1).findViewById(R.id.checkButton);
    }

    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // the next frame lays the list out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view shows a picture of about that colour (JPEG shifts it a little) in its middle. */
    private static boolean shows(ImageView view, int color) {
        // Samples the centre pixel. The sum of the absolute red, green and blue differences must
        // stay under 24; for example, shown (250,5,3) against red (255,0,0) gives 5+5+3=13, which
        // matches.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 24;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the work posted by the button's click handler runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** The upload is a JPEG picture of the photo's size. */
    private static void assertJpeg(String base64) {
        // The MIME decoder accepts base64 that is split into lines.
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The first two bytes, read little-endian, must be 0xFF then 0xD8, JPEG's start-of-image
        // marker.
        assertEquals(0xd8ff, (bytes[1] & 0xff) << 8 | bytes[0] & 0xff);
        // The width must equal that of the 40-pixel source bitmaps.
        assertEquals(40, picture.getWidth());
    }

    /** The backend's record of that user. */
    private JsonObject user(String username) {
        // This is the backend's live data object, so it reflects every change the app has made so
        // far.
        for (JsonElement element : backend.data().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("username").getAsString().equals(username)) {
                return element.getAsJsonObject();
            }
        }
        // An unknown username fails the test instead of returning null.
        throw new AssertionError("no user " + username);
    }
}
