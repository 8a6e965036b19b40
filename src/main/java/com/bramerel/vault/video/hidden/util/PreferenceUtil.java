/*
 * Stores app settings and lock state in one private SharedPreferences file named after the app
 * package, through typed static getters and setters keyed by the string constants declared here.
 * Every setter writes with apply, which updates the in-memory values at once and saves to disk in
 * the background, so a get right after a set already sees the new value. Getters return a fixed
 * default for missing keys: false, true, an empty string or zero, depending on the method.
 */
package com.bramerel.vault.video.hidden.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {


    /**
     * These strings are the stored preference names, and renaming one orphans values already saved
     * under the old name.
     */
    public static String PWD_SET = "is_password_set";
    public static String SECURITY_SET = "security_set";
    public static String FINGER_LOCKED = "finger_locked";
    public static String SORT_TYPE = "sort_type";
    public static String ASC_OR_DESC = "asc_or_desc";
    public static String LIST_VIEW_MANAGER = "list_view_manager";

    public static String SECURITY_QUESTION = "security_question";
    public static String SECURITY_ANSWER = "security_answer";
    public static String ICON_INDEX = "icon_index";
    public static String USER_PASSWORD = "user_pwd";
    public static String PASSWORD_ATTEMPT = "pwd_attempt";
    public static String STEP_FOR_PWD = "step_number";
    public static String CLOCK_SOUND = "clock_sound";

    public static String HACKER_ATTEMPT = "hacker_attempt";
    public static String HACKER_TIME_END = "hacker_time_end";
    public static String HACKER_TIME_START = "hacker_time_start";


    public static void setBoolean(Context context, String Key, boolean values) {
        // Each call fetches the preferences by name, and the framework keeps one instance per
        // name, so repeated lookups share the same cached data.
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden", Context.MODE_PRIVATE);
        shares.edit().putBoolean(Key, values).apply();
    }


    public static boolean getBoolean(Context context, String Key){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden", Context.MODE_PRIVATE);
        return shares.getBoolean(Key,false);
    }


    /**
     * Same as getBoolean, except a key never written reads as true, so a setting that was never
     * saved reads as enabled.
     */
    public static boolean getBooleanTrue(Context context, String Key){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden", Context.MODE_PRIVATE);
        return shares.getBoolean(Key,true);
    }

    public static void setString(Context context, String Key, String values){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden", Context.MODE_PRIVATE);
        shares.edit().putString(Key,values).apply();
    }


    public static String getString(Context context,String Key){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden",Context.MODE_PRIVATE);
        // An unset key reads as an empty string, not null.
        return shares.getString(Key,"");
    }

    public static void setInt(Context context,String Key,int values){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden",Context.MODE_PRIVATE);
        shares.edit().putInt(Key,values).apply();
    }

    public static int getInt(Context context,String Key){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden",Context.MODE_PRIVATE);
        // Unset ints and longs read as 0, so a counter can be incremented without first being
        // written.
        return shares.getInt(Key,0);
    }

    public static void setValueLong(Context context,String Key,long values){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden",Context.MODE_PRIVATE);
        shares.edit().putLong(Key,values).apply();
    }
    public static long getValueLong(Context context,String Key){
        SharedPreferences shares = context.getSharedPreferences("com.bramerel.vault.video.hidden",Context.MODE_PRIVATE);
        return shares.getLong(Key,0);
    }


}
