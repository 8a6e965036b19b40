package com.bramerel.vault.video.hidden.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Switches the launcher entry: enables one activity-alias and disables the others, without
 * killing the app.
 */
public class AppIconNameChanger {

    private final Activity activity;
    private final String activeName;
    private final List<String> disableNames;
    private final String packageName;

    private AppIconNameChanger(Builder builder) {
        activity = builder.activity;
        activeName = builder.activeName;
        disableNames = builder.disableNames;
        packageName = builder.packageName;
    }

    public void setNow() {
        PackageManager packageManager = activity.getPackageManager();
        for (String name : disableNames) {
            packageManager.setComponentEnabledSetting(new ComponentName(packageName, name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        packageManager.setComponentEnabledSetting(new ComponentName(packageName, activeName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static class Builder {
        private final Activity activity;
        private String activeName;
        private List<String> disableNames;
        private String packageName;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder activeName(String activeName) {
            this.activeName = activeName;
            return this;
        }

        public Builder disableNames(List<String> disableNames) {
            this.disableNames = disableNames;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppIconNameChanger build() {
            return new AppIconNameChanger(this);
        }
    }
}
