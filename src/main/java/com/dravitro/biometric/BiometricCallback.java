package com.dravitro.biometric;

import android.hardware.biometrics.BiometricPrompt;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Outcome of a prompt shown by BiometricUtils.showBiometricPrompt: the BiometricPrompt result on P
 * and later, the fingerprint result on M to O.
 */
public interface BiometricCallback {

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result);

    void onAuthenticationSucceededForM(FingerprintManagerCompat.AuthenticationResult result);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationFailed();

    void onAuthenticationCancelled();

    /** The user closed the prompt. */
    void onBioPopupDismissed();

    /** The prompt was closed through cancelBiometric. */
    void onAuthenticationCancelledViaSignal();

    /** Too many failed attempts, or the sensor is locked out. */
    void onRetryCountDepleted();

    /** The prompt's cancel button. */
    void onFingerPrintCancelled();
}
