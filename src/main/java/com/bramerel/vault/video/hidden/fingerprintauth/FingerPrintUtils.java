/*
 * Static helpers for fingerprint setup: one opens the system security settings screen from any
 * given context, the other asks the support-library fingerprint manager whether a sensor is
 * present on the device.
 */
package com.bramerel.vault.video.hidden.fingerprintauth;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerPrintUtils {

    public static void openSecuritySettings(@NonNull Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        context.startActivity(intent);
    }

    public static boolean isSupportedHardware(Context mContext) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(mContext);
        return manager.isHardwareDetected();
    }

}
