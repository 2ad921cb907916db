/*
 * Sets up Firebase for the host app and saves the Firebase messaging token for later reads. init
 * must run first: it stores the InitHelper, creates the EventLogUtil singleton, initialises
 * Firebase, subscribes to topics and starts a token poll on the main looper. The poll saves the
 * token under SF_FCM in SharedPreferences, where getFcmRegistrationToken reads it back.
 */
package com.alsarix.statisticslib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class Statistics {

    private static InitHelper initHelper;
    static InitHelper getInitHelper() {
        return initHelper;
    }

    public static void init(Context context, InitHelper helper) {
        initHelper = helper;
        EventLogUtil.getInstance(context);
        try {
            FirebaseApp.initializeApp(context);
            // The first topic is the package name; the second appends "-in-" and the device
            // language, so with language "en" it ends in "-in-en".
            FirebaseMessaging.getInstance().subscribeToTopic(context.getPackageName());

            //适配多语言
            FirebaseMessaging.getInstance().subscribeToTopic(context.getPackageName() + "-in-" + Locale.getDefault().getLanguage());
        } catch (Exception e) {
            // Setup failures are recorded as non-fatal reports, and token polling still starts
            // afterwards.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        logToken(context);
    }

    //打印token, 未取到时每5秒重试
    private static void logToken(final Context context) {
        // The first check runs after 5000 ms; while the token is null, each run posts a new
        // delayed Runnable, with no limit on retries.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if(refreshedToken == null) {
                    logToken(context);
                } else {
                    Log.i("firebase", "firebase-token: "+refreshedToken);
                    //把获得的token,保存在本地
                    SharedPreferences sharedPreferences = context.getSharedPreferences("SF_FCM", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor =sharedPreferences.edit();
                    editor.putString("SF_fcmRtoken",refreshedToken);
                    // commit writes synchronously on the main looper thread, where this Runnable
                    // runs.
                    editor.commit();
                }
            }
        }, 5000);
    }

    public static String getFcmRegistrationToken(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("SF_FCM", Context.MODE_PRIVATE);
        String token =sharedPreferences.getString("SF_fcmRtoken","");
        // A null or empty stored token returns "1" instead, so callers never receive an empty
        // string.
        if(TextUtils.isEmpty(token)){
            return "1";
        }else{
            Log.i("getFcmRegistrationToken", "firebase-token: "+token);
            return token;
        }

    }
}
