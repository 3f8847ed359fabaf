/*
 * Sets up process-wide state when the app starts and exposes it through static accessors: fonts,
 * default shared preferences, the database helper and the file data model are initialized in
 * onCreate, then the Firebase messaging token is fetched asynchronously. On success the token is
 * cached and persisted, and the application itself, acting as a DataModelListener, registers it
 * with the server through RestDataModel, whose callbacks here only log. The static getters and
 * setters read and write preferences, so they rely on onCreate having assigned sharedPreferences
 * first.
 */
package com.obdelor.eurodermexcellence;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obdelor.eurodermexcellence.datamodel.DataModelListener;
import com.obdelor.eurodermexcellence.datamodel.DatabaseHelper;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.helper.FileDataModel;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class EurodermApplication extends Application implements DataModelListener {

    /**
     * Assigned in onCreate; every static preference accessor below dereferences it.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Preference keys shared with other classes; each names one stored value.
     */
    public static final String PREFS_HAS_DATA = "PREFS_HAS_DATA_4";
    public static final String PREFS_SHOW_PROFILE_ALERT = "PREFS_SHOW_PROFILE_ALERT";
    public static final String PREFS_CONGRESS_EVALUATION = "PREFS_CONGRESS_EVALUATION";
    public static final String PREFS_TOKEN_DEVICE = "PREFS_TOKEN_DEVICE";
    public static final String PREFS_BASE64_IMAGE ="PREFS_BASE64_IMAGE" ;
    public static final String PREFS_PARAMS_POST_NOTE ="PREFS_PARAMS_POST_NOTE" ;
    private static DatabaseHelper databaseHelper;
    private static String tokenDevice;

    @Override
    public void onCreate(){
        super.onCreate();

        FontManager.initialize(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        databaseHelper = new DatabaseHelper(this);
        FileDataModel.initialize(this);


        // Get token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the token is neither stored nor sent, so getTokenDevice keeps
                // returning the previously persisted value, if any.
                if (!task.isSuccessful()) {
                    Log.w("TAGGGGGG", "getInstanceId failed", task.getException());


                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                // Persisted before the server call, so the token is kept locally even if
                // registration fails.
                setTokenDevice(token);

                // Passing this routes the outcome to the callbacks below, and
                // getContextForDownloadService supplies the context used to start the download
                // service.
                RestDataModel.pushNotificationUser(token, EurodermApplication.this);

            }
        });
	}

    @Override
    public void dataModelOperationStarted(DownloadOperation downloadOperation) {
        Log.d("TOKEN", "started");

    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        Log.d("TOKEN", "fail");


    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object result) {
        Log.d("TOKEN", "ok");



    }

    @Override
    public Context getContextForDownloadService() {
        // The application context outlives any activity, so requests can be started from this
        // listener at any time.
        return this;
    }

    public static SharedPreferences getSharedPreferences(){
        return sharedPreferences;
    }

    public static DatabaseHelper getDatabaseHelper(){
        return databaseHelper;
    }

    public static String getTokenDevice(){
        // On first access after a restart this falls back to the persisted token; it returns null
        // when no token was ever stored.
        if(tokenDevice == null){
            tokenDevice = getSharedPreferences().getString(PREFS_TOKEN_DEVICE, null);
        }
        return tokenDevice;
    }

    public static void setTokenDevice(String token){
        tokenDevice = token;
        getSharedPreferences().edit().putString(PREFS_TOKEN_DEVICE, tokenDevice).apply();
    }




    public static String getBase64Image() {
        // Returns an empty string rather than null when nothing was stored.
        return getSharedPreferences().getString(PREFS_BASE64_IMAGE, "");
    }

    /**
     * Holds the image that RestDataModel.uploadImage keeps here instead of putting it in the
     * request parameters.
     */
    public static void setBase64Image(String base64Image) {
        getSharedPreferences().edit().putString(PREFS_BASE64_IMAGE, base64Image).apply();

    }

    public static String getParamsPostNote(){
        // Like getBase64Image, yields an empty string when no note parameters were stored.
        return getSharedPreferences().getString(PREFS_PARAMS_POST_NOTE, "");}

    public static void setParamsPostNote(String params){
        getSharedPreferences().edit().putString(PREFS_PARAMS_POST_NOTE, params).apply();}


}
