/*
 * Starts Facebook app event logging for the whole app; the cast requires the application context
 * to be an Application.
 */
package com.zalrivex.wordpopy;

import android.app.Application;
import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * Facebook app events for the application.
 */
public class FBLogUtil {
    public static void init(Context context) {
        AppEventsLogger.activateApp((Application) context.getApplicationContext());
    }
}
