/*
 * Front end for all server requests: each public method builds a parameter map and calls
 * executeOperation, which notifies the listener, records it against the operation, and starts
 * RestDownloadService with the operation and parameters as intent extras. Results arrive as
 * intents handled by onReceive, which removes the waiting listener and calls its success or
 * failure callback. The static listener map is the state shared between the request and result
 * sides, and every access to it synchronizes on the map. Some requests pass their data through
 * EurodermApplication preferences instead of the intent.
 */
package com.obdelor.eurodermexcellence.datamodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdelor.eurodermexcellence.EurodermApplication;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class RestDataModel extends BroadcastReceiver {

    /**
     * One slot per operation: a second request of the same operation before the first completes
     * replaces the earlier listener, so only the latest one hears the result.
     */
    private static final HashMap<DownloadOperation, DataModelListener> listeners = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadOperation downloadOperation = (DownloadOperation) intent.getSerializableExtra("BROADCAST_DOWNLOAD_URL");
        // Defaults to -1 when the extra is absent, which matches no case and is ignored.
        int event = intent.getIntExtra("BROADCAST_ARG_DOWNLOAD_EVENT", -1);

        switch(event){
            // download finished
            case 0: {
                // parseOk alone picks the callback; the response code goes to either one and
                // defaults to 0 when absent.
                boolean parseOk = intent.getBooleanExtra("BROADCAST_ARG_DOWNLOAD_PARSE_OK", false);
                int errorCode = intent.getIntExtra("BROADCAST_ARG_DOWNLOAD_RESPONSE_CODE", 0);
                Serializable result = intent.getSerializableExtra("BROADCAST_ARG_DOWNLOAD_RESULT");
                DataModelListener listener;
                synchronized (listeners) {
                    // Removing rather than reading means each registration is delivered once; a
                    // repeated result for the same operation finds no listener.
                    listener = listeners.remove(downloadOperation);
                }
                // When no listener is registered, for example after it was replaced or already
                // notified, the result is discarded.
                if (listener != null) {
                    if(parseOk) {
                        listener.dataModelOperationSuccessful(downloadOperation, errorCode, result);
                    }
                    else{
                        listener.dataModelOperationFailed(downloadOperation, errorCode);
                    }
                }
                break;
            }
        }
    }

    private static void executeOperation(DownloadOperation downloadOperation, HashMap<String, Object> params, DataModelListener listener){
        if(listener != null) listener.dataModelOperationStarted(downloadOperation);
        // The service is started only when a context is available; otherwise the operation is
        // announced as started but never registered or sent.
        Context context = listener.getContextForDownloadService();
        if(context != null) {
            synchronized (listeners) {
                // Registered before startService so the listener is in place when the result comes
                // back.
                listeners.put(downloadOperation, listener);
            }
            Intent intent = new Intent(context, RestDownloadService.class);
            intent.putExtra(RestDownloadService.ARG_OPERATION, downloadOperation);
            if(params != null) {
                // The whole parameter map travels as a single serializable extra.
                intent.putExtra(RestDownloadService.ARG_PARAMETERS, params);
            }
            context.startService(intent);
        }
    }




    // USER OPERATIONS
    public static void login(String user, String password, DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", user);
        params.put("password", password);
        executeOperation(DownloadOperation.POST_LOGIN, params, listener);
    }

    public static void resetPassword(String user, DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", user);

        executeOperation(DownloadOperation.POST_FORGOT_PASSWORD, params, listener);
    }

    public static void getUser(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_USER, params, listener);
    }



    // PROGRAMS OPERATIONS
    public static void getPrograms(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_PROGRAMS, params, listener);
    }

    public static void getProgram(String session, DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("session", session);

        executeOperation(DownloadOperation.GET_PROGRAM_SESSION, params, listener);
    }

    public static void getSpeakers(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_SPEAKERS, params, listener);
    }



    // ATTENDEES OPERATIONS
    public static void userPublic(boolean isPublic, DataModelListener listener){
         HashMap<String, Object> params = new HashMap<>();
        // Sent as the strings "true" or "false" rather than as a boolean.
        params.put("isPublic", isPublic?"true":"false");

        executeOperation(DownloadOperation.POST_USER_PUBLIC, params, listener);
    }

    public static void getAttendees(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_ATTENDEES, params, listener);
    }



    // EVALUATIONS OPERATIONS
    public static void getCongress(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_CONGRESS, params, listener);
    }

    public static void getCheckEvaluationsList(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_CHECK_EVALUATIONS_LIST, params, listener);
    }

    /**
     * The caller's map is forwarded unchanged as the request parameters.
     */
    public static void confirmAttendanceCongress(HashMap<String, Object> params, DataModelListener listener){

        executeOperation(DownloadOperation.POST_CONFIRM_ATTENDANCE_CONGRESS, params, listener);
    }



    // SESSION OPERATIONS
    public static void getHasEvaluatedForm(String formId, DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("formId", formId);

        executeOperation(DownloadOperation.GET_HAS_EVALUATED_FORM, params, listener);
    }

    public static void getCertification(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_CERTIFICATION, params, listener);
    }

    // PROFILE OPERATIONS
    public static void uploadImage(String username,String base64Image, DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        // The image goes into preferences rather than the parameters; only the username travels in
        // the intent.
        EurodermApplication.setBase64Image(base64Image);
        executeOperation(DownloadOperation.PUT_PROFILE_IMAGE, params, listener);
    }

    public static void deleteImage(String username,DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        executeOperation(DownloadOperation.DELETE_PROFILE_IMAGE, params, listener);
    }


    //PUSHNOTIFICATION OPERATION
    public static void pushNotificationUser(String token, DataModelListener listener){

        HashMap<String, Object> params = new HashMap<>();
        // Constant fields sent with every registration; deviceType is always "android".
        params.put("projectId", "YOUR_PROJECT_ID");
        params.put("projectName", "Euroderm excellence");
        params.put("deviceRegistrationId", token);
        params.put("deviceType", "android");
        // When no username is stored, the request is sent without externalId.
        String username = UserManager.getStoredUsername();
        if(username != null){
            params.put("externalId", username);
        }

        executeOperation(DownloadOperation.POST_PUSH_NOTIFICATION, params, listener);

    }



    // NOTES OPERATIONS
    public static void getNotes(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_NOTES, params, listener);
    }

    public static void postNote(HashMap<String, Object> params, DataModelListener listener){

        // The note fields are serialized to JSON and stored in preferences, and an empty map is
        // sent, so the note content does not travel in the intent.
        EurodermApplication.setParamsPostNote(new JSONObject(params).toString());

        executeOperation(DownloadOperation.POST_NOTE, new HashMap<>(), listener);
    }

    public static void deleteNote(String noteId, DataModelListener listener){

        HashMap<String, Object> params = new HashMap<>();
        params.put("noteId", noteId);
        executeOperation(DownloadOperation.POST_DELETE_NOTES, params, listener);
    }

    public static void getActivePoll(DataModelListener listener){
        HashMap<String, Object> params = new HashMap<>();

        executeOperation(DownloadOperation.GET_ACTIVE_POLL, params, listener);
    }

}
