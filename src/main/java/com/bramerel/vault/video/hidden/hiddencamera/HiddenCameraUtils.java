package com.bramerel.vault.video.hidden.hiddencamera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class HiddenCameraUtils {

    /**
     * Opens the system screen where this app may be allowed to draw over other apps.
     */
    public static void openDrawOverPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
