/*
 * Keeps the game's own flags in the FOTO_WORD_DATA preferences file: a launched flag, a stored
 * level and free boolean keys, each reached through the sp helper. Every write uses commit, so the
 * value is on disk when the call returns, and reads give the defaults shown while nothing is
 * stored.
 */
package com.zalrivex.wordpopy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's own flags, in one preferences file.
 */
public class DataUtil {
    private static final String SP_NAME = "FOTO_WORD_DATA";
    private static final String KEY_APP_LAUNCHED = "appLaunched";
    private static final String KEY_BACK_START_GAME_LEVEL = "appBackStartGameLevel";

    /**
     * Android hands back the same preferences object for a name, so opening it on each call still
     * lets the next read see what was just written.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until setAppLaunched has run once.
     */
    public static boolean isAppFirstLaunch(Context context) {
        return !sp(context).getBoolean(KEY_APP_LAUNCHED, false);
    }

    public static void setAppLaunched(Context context) {
        // Shares the appLaunched key with the generic getters, so getBoolean(context,
        // "appLaunched", false) reads the same flag.
        putBoolean(context, KEY_APP_LAUNCHED, true);
    }

    /**
     * The stored level, 0 while none is stored.
     */
    public static int getAppBackStartGameLevel(Context context) {
        return sp(context).getInt(KEY_BACK_START_GAME_LEVEL, 0);
    }

    public static void setAppBackStartGameLevel(Context context, int level) {
        sp(context).edit().putInt(KEY_BACK_START_GAME_LEVEL, level).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }
}
