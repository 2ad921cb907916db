/*
 * Sends each analytics event to logcat, the Crashlytics breadcrumb log and Firebase Analytics,
 * then passes the event name to EventCheckReport. The static overloads take an explicit Context,
 * while the instance overloads reuse the Context held weakly by the singleton that Statistics.init
 * creates. The int-flag overloads choose destinations by bit: P_Fabric selects Crashlytics,
 * P_Firebase selects Analytics, and in the map overload P_WordServer also selects the listener
 * registered through setListener. The logFabricEvent variants write only to logcat and
 * Crashlytics, reporting with the singleton's Context, or with null when getInstance has never
 * been called.
 */
package com.alsarix.statisticslib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EventLogUtil {
    private static final String TAG = "EventLogUtil";

    /**
     * A weak reference keeps the singleton from holding the Context alive, so getContext can
     * return null once it has been collected, and the instance overloads then pass that null
     * straight on.
     */
    private WeakReference<Context> contextRef = null;

    /**
     * The values are bit masks meant to be combined with |; for example, P_Firebase | P_Fabric =
     * 16 + 1 = 17 enables both Analytics and Crashlytics in the flag overloads.
     */
    public static final int P_Firebase = 1 << 4;
    public static final int P_Fabric = 1 << 0;
    public static final int P_Facebook = 1 << 12;
    public static final int P_Appsflyer = 1 << 16;
    public static final int P_WordServer = 1 << 20;

    private static EventLogUtil instance;

    /**
     * Only the first caller's Context is stored; later calls return the existing instance and
     * ignore their argument.
     */
    public static EventLogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EventLogUtil(context);
        }
        return instance;
    }

    private EventLogUtil(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * The listener is static, so it is shared by every caller; while it is null, the P_WordServer
     * branch only writes "enter wordserver" to logcat.
     */
    private static EventLogListener eventLogListener;
    public static void setListener(EventLogListener listener) {
        eventLogListener = listener;
    }

    public Context getContext() {
        if (this.contextRef != null) {
            return this.contextRef.get();
        }
        return null;
    }

    /**
     * Each backend sits in its own try block, so a Crashlytics failure does not stop the Analytics
     * call, and EventCheckReport.report runs whatever happens to either backend.
     */
    public static void logEvent(Context context, String event) {
        // Appending "" turns a null event into the text "null" for the log lines, although
        // Analytics still receives the raw value.
        Log.i(TAG, event + "");
        try {
            FirebaseCrashlytics.getInstance().log(event + "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // A null bundle sends the event with no parameters.
            firebaseAnalytics.logEvent(event, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        EventCheckReport.report(context, event);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Log.i(TAG, "" + event + " key=" + key + " value=" + value);
        try {
            FirebaseCrashlytics.getInstance().log(event + " key=" + key + " value=" + value);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The bundle carries exactly one string parameter, so a null key or value is passed
        // through as given.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        EventCheckReport.report(context, event);
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(event + "");
        Bundle bundle = new Bundle();
        // Each map entry becomes a string parameter and is also appended to the log text; for
        // example, event "open" with {"a":"1"} logs "open{key=a val=1}".
        for (String key : params.keySet()) {
            String value = params.get(key);
            bundle.putString(key, value);
            sb.append("{key=").append(key).append(" val=").append(value).append("}");
        }
        Log.i(TAG, sb.toString());
        try {
            FirebaseCrashlytics.getInstance().log(sb.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        EventCheckReport.report(context, event);
    }

    /**
     * The three instance overloads delegate to the static versions, using the weakly held Context.
     */
    public void logEvent(String event) {
        logEvent(getContext(), event);
    }

    public void logEvent(String event, String key, String value) {
        logEvent(getContext(), event, key, value);
    }

    public void logEvent(String event, Map<String, String> params) {
        logEvent(getContext(), event, params);
    }

    public static void logEvent(Context context, int flag, String event) {
        Log.i(TAG, event + "");
        // A bit test selects this backend: flag 17 enables both Crashlytics and Analytics, flag 16
        // enables only Analytics, and flag 0 leaves only logcat and EventCheckReport.
        if((flag & EventLogUtil.P_Fabric) > 0) {
            try {
                FirebaseCrashlytics.getInstance().log(event + "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if((flag & EventLogUtil.P_Firebase) > 0) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent(event, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        EventCheckReport.report(context, event);
    }

    public static void logEvent(Context context, int flag, String event, String key, String value) {
        Log.i(TAG, "" + event + " key=" + key + " value=" + value);
        if((flag & EventLogUtil.P_Fabric) > 0) {
            try {
                FirebaseCrashlytics.getInstance().log(event + " key=" + key + " value=" + value);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // The bundle is built only when Analytics is selected.
        if((flag & EventLogUtil.P_Firebase) > 0) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent(event, bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        EventCheckReport.report(context, event);
    }

    public static void logEvent(Context context, int flag, String event, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(event + "");
        Bundle bundle = new Bundle();
        // The bundle is filled even when P_Firebase is clear, because the loop also builds the log
        // text used by logcat and Crashlytics.
        for (String key : params.keySet()) {
            String value = params.get(key);
            bundle.putString(key, value);
            sb.append("{key=").append(key).append(" val=").append(value).append("}");
        }
        Log.i(TAG, sb.toString());
        if((flag & EventLogUtil.P_Fabric) > 0) {
            try {
                FirebaseCrashlytics.getInstance().log(sb.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if((flag & EventLogUtil.P_Firebase) > 0) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent(event, bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if((flag & EventLogUtil.P_WordServer) > 0) {
            try {
                if (eventLogListener != null) {
                    // The listener receives the original map rather than the bundle, and anything
                    // it throws is caught here.
                    eventLogListener.onEvent(event, params);
                }
                Log.i(TAG, "enter wordserver");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        EventCheckReport.report(context, event);
    }

    /**
     * These variants have no flag and always write to Crashlytics, never to Analytics.
     */
    public static void logFabricEvent(String event) {
        Log.i(TAG, "" + event);
        try {
            FirebaseCrashlytics.getInstance().log(event + "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The Context comes from the singleton and is null if getInstance has not run or the
        // Context has been collected.
        EventCheckReport.report(instance != null ? instance.getContext() : null, event);
    }

    public static void logFabricEvent(String event, String key, String value) {
        Log.i(TAG, event + " key=" + key + " value=" + value);
        try {
            FirebaseCrashlytics.getInstance().log(event + " key=" + key + " value=" + value);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        EventCheckReport.report(instance != null ? instance.getContext() : null, event);
    }

    public static void logFabricEvent(String event, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(event + "");
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append("{key=").append(key).append(" val=").append(value).append("}");
        }
        Log.i(TAG, sb.toString());
        try {
            FirebaseCrashlytics.getInstance().log(sb.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        EventCheckReport.report(instance != null ? instance.getContext() : null, event);
    }

    /**
     * Logs the name at error level and records a new Exception carrying it as a non-fatal report
     * in Crashlytics.
     */
    public static void logException(String name) {
        Log.e(TAG, name);
        FirebaseCrashlytics.getInstance().recordException(new Exception(name));
    }

    public static void firebaseAnalyticsSetUserId(Context context, String userId) {
        try {
            Log.i(TAG, "firebaseAnalyticsSetUserId" + userId);
            // A null or empty id is skipped, so any id set earlier stays in effect.
            if (!TextUtils.isEmpty(userId)) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                analytics.setUserId(userId);
            }
        } catch (Exception e) {
            Log.e(TAG, "firebaseAnalyticsSetUserId Escalation failed." + userId);
            e.printStackTrace();
        }
    }
}
