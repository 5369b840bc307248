package com.pelrario.brokenscreenprank.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The prank's two settings: the broken-screen style (index 0 to 3) and the start delay (0 for
 * immediately, 1 for thirty seconds, 2 for five minutes). Both read 0 until something is saved.
 */
public class SettingsStore {

    private static final String PREFS_NAME = "broken_screen_settings";
    private static final String KEY_SCREEN_INDEX = "screen_index";
    private static final String KEY_SCREEN_TIME = "screen_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveScreenIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_SCREEN_INDEX, index).apply();
    }

    public static int getScreenIndex(Context context) {
        return prefs(context).getInt(KEY_SCREEN_INDEX, 0);
    }

    public static void saveScreenTime(Context context, int time) {
        prefs(context).edit().putInt(KEY_SCREEN_TIME, time).apply();
    }

    public static int getScreenTime(Context context) {
        return prefs(context).getInt(KEY_SCREEN_TIME, 0);
    }
}
