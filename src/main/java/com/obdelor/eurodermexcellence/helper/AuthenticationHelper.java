/*
 * Shows a biometric prompt on the given activity when the device can use biometrics, and reports
 * the outcome through an optional listener. The single static method first builds the prompt with
 * callbacks that run on the activity's main executor. It then checks availability with
 * BiometricManager and either starts the prompt or reports that biometrics are not available.
 */
package com.obdelor.eurodermexcellence.helper;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obdelor.eurodermexcellence.R;

import java.util.concurrent.Executor;

public class AuthenticationHelper {

    /**
     * When the availability check fails, callers get authenticationNotAvailable instead of any
     * prompt callback. While a prompt is open, authenticationFail can fire once per unrecognised
     * attempt before a final success or error.
     */
    public interface AuthenticationListener {
        void authenticationSuccess();

        void authenticationFail();

        void authenticationError();

        void authenticationNotAvailable();
    }

    public static void authentication(@NonNull final FragmentActivity activity, @Nullable final AuthenticationListener listener){
        // The main executor means every listener method runs on the UI thread, so listeners may
        // update views directly.
        Executor executor = ContextCompat.getMainExecutor(activity);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor,
                new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        Log.e("MY_APP_TAG", "Authentication error: " + errString);
                        if (listener != null) {
                            listener.authenticationError();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            @NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        if (listener != null) {
                            listener.authenticationSuccess();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        if (listener != null) {
                            listener.authenticationFail();
                        }
                    }
                });

        // Negative button text is required because device-credential fallback is not enabled;
        // build() throws without it.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.authentification))
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .build();

        BiometricManager biometricManager = BiometricManager.from(activity);
        // Any result other than BIOMETRIC_SUCCESS reports authenticationNotAvailable.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                biometricPrompt.authenticate(promptInfo);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            default:
                Log.e("MY_APP_TAG", "App can't authenticate using biometrics.");
                if (listener != null) {
                    listener.authenticationNotAvailable();
                }
                break;
        }
    }
}
