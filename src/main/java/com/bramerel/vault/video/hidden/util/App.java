package com.bramerel.vault.video.hidden.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the static helpers in MyUtility and ConstantsVar.
 */
public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
