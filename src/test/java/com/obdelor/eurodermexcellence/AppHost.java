package com.obdelor.eurodermexcellence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.obdelor.eurodermexcellence.backend.CongressBackend;
import com.obdelor.eurodermexcellence.datamodel.DataModelListener;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.RestDownloadService;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Plays Android's part for tests and the start harness: runs the services the app starts, which
 * Robolectric only records, and starts the backend replacement.
 */
public final class AppHost {

    /**
     * The backend started last, kept so that the next start can stop it first.
     */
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
        // Delivers main-looper work already posted before the queue is read, since that work may
        // itself start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // A run may start further services, so the queue is read again until it is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each started service must name its class; an intent without a component fails here.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            if (type == RestDownloadService.class) {
                // synchronously, instead of on the IntentService's worker thread
                Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(controller.get(), intent);
                controller.destroy();
            } else {
                // Flags 0 and start id 1; these services are created and started but never
                // destroyed.
                controller.startCommand(0, 1);
            }
            // Delivers this service's results before the next one runs, because a result may start
            // another service.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the app as the launcher does: the manifest's content providers, then its launcher
     * activity, then the services that the start asked for.
     */
    @SuppressWarnings("unchecked")
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create manifest providers by itself; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fresh process: no receivers (EVENT_UPDATE) of screens left over from earlier tests in
        // LocalBroadcastManager's singleton, nothing in BaseActivity's caches.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BaseActivity.class, "dayCache")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BaseActivity.class, "programCache")).clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The resets above must come first, or the new screens register in the old broadcast
        // manager.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        runServices();
        return activity;
    }

    /**
     * Logs the user in as LoginActivity does (POST_LOGIN, then GET_USER).
     */
    public static void logIn(String username, String password) throws Exception {
        // The listener ignores every outcome, so this never fails on a refused login.
        DataModelListener listener = new DataModelListener() {
            public Context getContextForDownloadService() {
                return RuntimeEnvironment.getApplication();
            }

            public void dataModelOperationStarted(DownloadOperation operation) {
            }

            public void dataModelOperationFailed(DownloadOperation operation, int code) {
            }

            public void dataModelOperationSuccessful(DownloadOperation operation, int code, Object result) {
            }
        };
        RestDataModel.login(username, password, listener);
        runServices();
        // Started only after the login's services have run and delivered their result.
        RestDataModel.getUser(listener);
        runServices();
    }

    /**
     * The backend replacement for one test: started afresh before it, stopped after it, and Glide's
     * singleton (the screens load pictures through it) torn down.
     */
    public static class Backend extends ExternalResource {

        /**
         * The same object is also held statically in AppHost, so a later startBackend stops it if
         * it is still running.
         */
        private CongressBackend backend;

        @Override
        protected void before() throws Exception {
            backend = startBackend();
        }

        @Override
        protected void after() {
            Glide.tearDown();
            backend.stop();
        }

        /** The in-memory data the backend answers from; a test may change it. */
        public JsonObject data() {
            return backend.data();
        }
    }

    /**
     * Starts the backend replacement afresh on the port of the app's base URL.
     */
    public static CongressBackend startBackend() throws Exception {
        // Frees the port before the new backend binds it.
        if (backend != null) backend.stop();
        // Uri.getPort gives -1 when the base URL names no port.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        backend = CongressBackend.start(port);
        return backend;
    }
}
