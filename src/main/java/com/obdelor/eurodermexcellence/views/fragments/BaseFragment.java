/*
 * Gives app fragments shared behavior: an optional search bar that sends finished searches to
 * SearchActivity, progress-dialog handling for data model callbacks, and a camera permission flow.
 * Subclasses call loadBaseViews before showBaseViews. For permissions, a subclass sets
 * onWritePermissionListener and calls checkPermission. The listener hears "granted" either at once
 * or after the system result arrives in onRequestPermissionsResult, and hears "unaccepted" only
 * when the user taps OK on the denial dialog.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DataModelListener;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.SearchRequest;
import com.obdelor.eurodermexcellence.views.SearchView;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.obdelor.eurodermexcellence.views.activities.SearchActivity;

public abstract class BaseFragment extends Fragment implements DataModelListener {

    /**
     * Assigned only in loadBaseViews; showBaseViews dereferences it, so loadBaseViews must run
     * first.
     */
    private SearchView searchView;

    /**
     * Set by subclasses; every call to it is null-checked, so leaving it null just drops the
     * permission outcome.
     */
    protected BaseActivity.OnWritePermissionListener onWritePermissionListener;
    /**
     * Request code that ties requestPermissions calls to the matching branch in
     * onRequestPermissionsResult.
     */
    protected static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Set the base search view. And set the search request.
     *
     * @param view          the view passed
     * @param searchRequest the search request
     */
    protected void loadBaseViews(View view, SearchRequest searchRequest) {
        // set views
        searchView = view.findViewById(R.id.searchView);
        // A finished search in the bar always leaves this screen for SearchActivity.
        searchView.setListener(new SearchView.ISearchViewListener() {
            @Override
            public void searchFinished(SearchRequest searchRequest) {
                goToSearchActivity(searchRequest);
            }
        });

        // set searchView
        if (searchRequest != null)
            searchView.setData(searchRequest);
    }

    /**
     * Shows or hides the views.
     *
     * @param show whether to show the base views or not
     */
    protected void showBaseViews(boolean show) {
        if (show) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Goes to the SearchActivity.
     */
    protected void goToSearchActivity(SearchRequest searchRequest) {
        // REORDER_TO_FRONT brings an existing SearchActivity in the task to the front instead of
        // stacking another one, and that activity receives the new request as an extra.
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(SearchActivity.ARG_SEARCH_REQUEST, searchRequest));
    }

    @Override
    public Context getContextForDownloadService() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void dataModelOperationStarted(DownloadOperation downloadOperation) {
        // Callbacks can arrive after the fragment is detached, when getActivity is null; the cast
        // assumes the host is a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int result) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object response) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    // PERMISSIONS
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, which the system passes when the request is interrupted,
        // counts as a denial and reaches validationFailed.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // we have permission
            if (onWritePermissionListener != null) {
                onWritePermissionListener.signalWritePermissionGranted();
            }
            return;
        }

        validationFailed();
    }

    /**
     * Checks the camera permission. If not granted, starts a request to get it.
     */
    protected void checkPermission() {
        // Checks permission
        int rc = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        // When the permission is already granted, the listener is told synchronously; otherwise
        // the answer comes later through onRequestPermissionsResult.
        if (rc != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            if (onWritePermissionListener != null) {
                onWritePermissionListener.signalWritePermissionGranted();
            }
        }
    }

    /**
     * Requests the camera permission.
     */
    private void requestPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // No rationale is needed on the first request or after the user chose not to be asked
        // again, so the system prompt is requested directly. Otherwise an indefinite Snackbar
        // explains first, and its OK action makes the request.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            }
        };

        // Show alert
        Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.dialog_permission_writeExternal_message,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, listener)
                .show();
    }

    /**
     * The permission has not been granted. Show alert
     */
    private void validationFailed() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onWritePermissionListener != null) {
                    onWritePermissionListener.signalWritePermissionUnaccepted();
                }
            }
        };

        // The dialog is cancelable by default, and dismissing it without OK does not notify the
        // listener.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_permission_writeExternal_title)
                .setMessage(getString(R.string.dialog_permission_writeExternal_message))
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
