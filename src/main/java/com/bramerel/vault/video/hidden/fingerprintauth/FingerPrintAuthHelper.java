package com.bramerel.vault.video.hidden.fingerprintauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;

/**
 * Listens for a finger through the platform FingerprintManager and reports to the callback.
 */
@SuppressLint("MissingPermission")
public class FingerPrintAuthHelper {

    private final Context context;
    private final FingerPrintAuthCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerPrintAuthHelper(@NonNull Context context, @NonNull FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(@NonNull Context context, @NonNull FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    /**
     * True when a sensor is there and a finger is enrolled; otherwise the callback hears why and
     * this is false.
     */
    public boolean checkFingerPrintAvailability(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onBelowMarshmallow();
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onNoFingerPrintHardwareFound();
            return false;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoFingerPrintRegistered();
            return false;
        }
        return true;
    }

    public void startAuth() {
        if (!checkFingerPrintAvailability(context)) {
            return;
        }
        stopAuth();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        context.getSystemService(FingerprintManager.class).authenticate(null, signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // The end of listening that stopAuth asked for is not a failure.
                        if (signal.isCanceled()) {
                            return;
                        }
                        callback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, String.valueOf(errString));
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthFailed(AuthErrorCodes.RECOVERABLE_ERROR, String.valueOf(helpString));
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        callback.onAuthSuccess(result.getCryptoObject());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthFailed(AuthErrorCodes.CANNOT_RECOGNIZE_ERROR, "Fingerprint not recognized.");
                    }
                }, null);
    }

    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
