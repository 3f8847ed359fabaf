package com.obdelor.eurodermexcellence;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: runs the app in its host, Robolectric. Starts the backend
 * replacement on this machine, launches the manifest's launcher activity, runs each service the app
 * starts (as Android's service manager would), prints what the screen shows and writes it to
 * target/screen.png. Not part of the test suite (surefire's name patterns leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first, so it is listening when startApp runs the app's services.
        AppHost.startBackend();
        Activity activity = AppHost.startApp();

        View screen = activity.getWindow().getDecorView();
        // The launcher activity must have a titleTextView; without one this line fails.
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + ((TextView) activity.findViewById(R.id.titleTextView)).getText());
        System.out.println("== Drawer rows: " + Screens.drawerRows(activity));
        System.out.println("== Texts on the screen: " + Screens.visibleTexts(screen));

        // The NATIVE graphics mode above is needed for real pixels; the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture of the screen: " + png.getAbsolutePath());
    }
}
