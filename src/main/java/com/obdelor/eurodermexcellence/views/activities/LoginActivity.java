/*
 * Sends the trimmed user name and the password to RestDataModel and moves on by operation: a
 * successful login fetches the user, and a fetched user registers the device push token when one
 * exists. After the user fetch, whether it succeeds or fails, the task is cleared and a fresh menu
 * starts. A password reset needs only the user name, and its outcome is reported in a dialog, as
 * is a failed login.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.helper.FontManager;

/**
 * Logs the user in (POST_LOGIN, then GET_USER) and returns to a rebuilt menu; also asks for a
 * password reset.
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button forgotPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initToolbar();
        titleTextView.setText(R.string.login);

        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginButton = findViewById(R.id.loginButton);
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, usernameEditText);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, passwordEditText);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, loginButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, forgotPasswordButton);
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Read for both buttons; only the user name is trimmed.
        String username = usernameEditText.getText().toString().trim();
        if (v == loginButton) {
            // The password is not trimmed, so spaces in it are sent as typed.
            String password = passwordEditText.getText().toString();
            // Empty fields are refused locally without a request.
            if (username.isEmpty() || password.isEmpty()) {
                showMessage(R.string.login, R.string.error_empty_fields);
            } else {
                hideKeyboard(v);
                RestDataModel.login(username, password, this);
            }
        } else if (v == forgotPasswordButton) {
            if (username.isEmpty()) {
                showMessage(R.string.forgot_password, R.string.error_empty_username);
            } else {
                // Only the user name is sent for a reset.
                RestDataModel.resetPassword(username, this);
            }
        }
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        super.dataModelOperationFailed(downloadOperation, errorCode);

        // Each failure is matched to the operation that caused it; any other operation gets only
        // the base handling.
        if (downloadOperation == DownloadOperation.POST_LOGIN) {
            showMessage(R.string.login, R.string.error_login);
        } else if (downloadOperation == DownloadOperation.GET_USER) {
            // A failed user fetch still opens the menu, since the login itself succeeded.
            showMenu();
        } else if (downloadOperation == DownloadOperation.POST_FORGOT_PASSWORD) {
            showMessage(R.string.forgot_password, R.string.error_forgot_password);
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object result) {
        super.dataModelOperationSuccessful(downloadOperation, errorCode, result);

        if (downloadOperation == DownloadOperation.POST_LOGIN) {
            // Login success alone does not leave the screen; this second request loads the user.
            RestDataModel.getUser(this);
        } else if (downloadOperation == DownloadOperation.GET_USER) {
            // Push registration is skipped when the application holds no device token.
            if (EurodermApplication.getTokenDevice() != null) {
                RestDataModel.pushNotificationUser(EurodermApplication.getTokenDevice(), (EurodermApplication) getApplication());
            }
            showMenu();
        } else if (downloadOperation == DownloadOperation.POST_FORGOT_PASSWORD) {
            showMessage(R.string.forgot_password, R.string.forgot_password_ok);
        }
    }

    /**
     * The menu is built for the stored user when it is created, so a new one replaces the old.
     */
    private void showMenu() {
        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, and
        // makes the new menu its root.
        startActivity(new Intent(this, MenuActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
