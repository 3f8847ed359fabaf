/*
 * Receives refreshed Firebase messaging tokens, stores each one in the application and sends it to
 * the server through RestDataModel, with this service acting as its own DataModelListener. The
 * listener callbacks only log the outcome, so a failed registration is not retried here.
 */
package com.obdelor.eurodermexcellence.helper;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.datamodel.DataModelListener;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;

public class EurodermFirebaseMessagingService extends FirebaseMessagingService implements DataModelListener {

    @Override
    public void onNewToken(String token) {
        Log.d("TAGGGGGG", "Refreshed token: " + token);
        EurodermApplication.setTokenDevice(token);
        RestDataModel.pushNotificationUser(token, this);
    }

    /**
     * Supplies the application context, which lives as long as the process rather than this
     * service instance, for the work that RestDataModel starts.
     */
    @Override
    public Context getContextForDownloadService() {
        return getApplicationContext();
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
}
