/*
 * Callback contract for RestDataModel requests: supplies the Context used to start the download
 * service, then receives a start notice and later a failure or success outcome.
 */
package com.obdelor.eurodermexcellence.datamodel;

import android.content.Context;

public interface DataModelListener {

    public Context getContextForDownloadService();
    public void dataModelOperationStarted(DownloadOperation downloadOperation);
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode);
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object result);
}
