package com.alsarix.statisticslib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts each reported event name in the app's preferences, so that which events fired, and how
 * often, can be checked. With no context it does nothing, and it never throws to its callers.
 */
public class EventCheckReport {
    private static final String SP_NAME = "event_check_report";

    public static void report(Context context, String event) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String key = event + "";
            sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
