/*
 * Holds app-wide settings and string constants in static fields, plus two helpers that build paths
 * under the app's external files directory from App's context.
 */
package com.bramerel.vault.video.hidden.util;

import android.os.Environment;

import java.io.File;

public class ConstantsVar {

    public static boolean fullview = false;

    /**
     * A folder named ClockVault at the root of shared external storage.
     */
    public static File MY_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "ClockVault");

    public static int ATTEMPT_LIMIT = 3;

    /**
     * The top-level part of a MIME type, such as image in image/jpeg.
     */
    public static String IMAGE_MIME = "image";
    public static String VIDEO_MIME = "video";
    public static String AUDIO_MIME = "audio";
    public static String FILE_MIME = "application";

    /**
     * Sort key names, paired with ASC or DESC below.
     */
    public static String NAME = "name";
    public static String SIZE = "size";
    public static String MODIFIED = "modified";

    public static String ASC = "asc";
    public static String DESC = "desc";

    public ConstantsVar() {
    }

    public static String getCameraCaptureDirName() {
        return App.getContext().getExternalFilesDir("/.camera").toString();
    }

    public static File getHiddenCameraCaptureDirName() {
        return new File(App.getContext().getExternalFilesDir("/.HiddenCamera").toString());
    }
}
