/*
 * Receives fingerprint check outcomes: no sensor, no enrolled fingers, old platform, success with
 * its crypto object, or coded failure.
 */
package com.bramerel.vault.video.hidden.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {
    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);

}
