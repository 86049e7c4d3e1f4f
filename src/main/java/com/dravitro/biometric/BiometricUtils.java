/*
 * Runs one biometric prompt at a time and turns its results into BiometricCallback calls.
 * showBiometricPrompt first cancels any earlier prompt through the shared static cancellation
 * signals, then authenticates. On P and later it shows the system prompt; on older versions it
 * uses the compat fingerprint manager, which shows no UI. Errors and failures pass through onError
 * and onFailed. These map cancel, dismiss and lockout codes to their own callbacks and count
 * failed attempts. initRetryCount must be called before a prompt, since nothing else sets the
 * attempt count.
 */
package com.dravitro.biometric;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.telrovan.mcscan.R;

/**
 * One biometric prompt at a time: the system BiometricPrompt on P and later, the fingerprint
 * sensor without UI on M to O. Results go to the BiometricCallback given to showBiometricPrompt.
 */
public class BiometricUtils {

    /**
     * Failed attempts allowed before onRetryCountDepleted; applied only by initRetryCount.
     */
    private static final int MAX_ATTEMPTS = 3;
    // Error codes shared by BiometricPrompt and FingerprintManager.
    private static final int ERROR_CANCELED = 5;
    private static final int ERROR_LOCKOUT = 7;
    private static final int ERROR_LOCKOUT_PERMANENT = 9;
    private static final int ERROR_USER_CANCELED = 10;

    /**
     * Remaining attempts, shared by all prompts; showBiometricPrompt does not reset it. Left at 0,
     * the first failure brings it to -1 and reports depletion at once.
     */
    private static int retryCount;
    /**
     * At most one of the two signals is set after a prompt starts, depending on the API level;
     * cancelBiometric clears both.
     */
    private static CancellationSignal cancellationSignal;
    private static androidx.core.os.CancellationSignal cancellationSignalCompat;

    public static boolean isHardwareSupported(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean isFingerprintAvailable(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static void initRetryCount() {
        retryCount = MAX_ATTEMPTS;
    }

    public static boolean isPermissionGranted(Context context) {
        // Biometric prompts on P and later need USE_BIOMETRIC; the fingerprint manager used below
        // P needs USE_FINGERPRINT.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showBiometricPrompt(Activity activity, final BiometricCallback callback) {
        // Ends any prompt still running before this one starts, so the two never overlap; the old
        // prompt's callback may get ERROR_CANCELED.
        cancelBiometric();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cancellationSignal = new CancellationSignal();
            new BiometricPrompt.Builder(activity)
                    .setTitle(activity.getString(R.string.wallet_biometric_title))
                    .setNegativeButton(activity.getString(R.string.cancel), activity.getMainExecutor(),
                            (dialog, which) -> callback.onFingerPrintCancelled())
                    .build()
                    .authenticate(cancellationSignal, activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            onError(callback, errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            callback.onAuthenticationHelp(helpCode, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            callback.onAuthenticationSucceeded(result);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            onFailed(callback);
                        }
                    });
        } else {
            cancellationSignalCompat = new androidx.core.os.CancellationSignal();
            // No crypto object and flags 0; the handler on the main looper delivers these
            // callbacks on the main thread, as the executor does for the P branch.
            FingerprintManagerCompat.from(activity).authenticate(null, 0, cancellationSignalCompat,
                    new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            onError(callback, errMsgId, errString);
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            callback.onAuthenticationHelp(helpMsgId, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            callback.onAuthenticationSucceededForM(result);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            onFailed(callback);
                        }
                    }, new Handler(activity.getMainLooper()));
        }
    }

    public static void cancelBiometric() {
        // Each signal is nulled after cancelling so a repeated cancelBiometric does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (cancellationSignalCompat != null) {
            cancellationSignalCompat.cancel();
            cancellationSignalCompat = null;
        }
    }

    private static void onError(BiometricCallback callback, int errorCode, CharSequence errString) {
        // ERROR_CANCELED is what cancelling through the signal produces, so it is kept apart from
        // a user dismissal (ERROR_USER_CANCELED).
        if (errorCode == ERROR_CANCELED) {
            callback.onAuthenticationCancelledViaSignal();
        } else if (errorCode == ERROR_USER_CANCELED) {
            callback.onBioPopupDismissed();
        } else if (errorCode == ERROR_LOCKOUT || errorCode == ERROR_LOCKOUT_PERMANENT) {
            callback.onRetryCountDepleted();
        } else {
            callback.onAuthenticationError(errorCode, errString);
        }
    }

    private static void onFailed(BiometricCallback callback) {
        callback.onAuthenticationFailed();
        // After initRetryCount the count is 3; failures take it to 2, 1, then 0. The third failure
        // reports onAuthenticationFailed and then onRetryCountDepleted, and each later failure
        // reports depletion again.
        if (--retryCount <= 0) {
            callback.onRetryCountDepleted();
        }
    }
}
