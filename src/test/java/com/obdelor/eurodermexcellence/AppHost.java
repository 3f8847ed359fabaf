package com.obdelor.eurodermexcellence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obdelor.eurodermexcellence.backend.CongressBackend;
import com.obdelor.eurodermexcellence.datamodel.RestDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

/**
 * Plays Android's part for tests and the start harness: runs the services the app starts, which
 * Robolectric only records, and starts the backend replacement.
 */
public final class AppHost {

    private static CongressBackend backend;

    private AppHost() {
    }

    /**
     * Runs every started service, delivering its results on the main looper, until none is pending.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // shared storage is mounted, as on a phone (FileDataModel stores the certificate there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            if (type == RestDownloadService.class) {
                // synchronously, instead of on the IntentService's worker thread
                Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(controller.get(), intent);
                controller.destroy();
            } else {
                controller.startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the backend replacement afresh on the port of the app's base URL.
     */
    public static CongressBackend startBackend() throws Exception {
        if (backend != null) backend.stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        backend = CongressBackend.start(port);
        return backend;
    }
}
