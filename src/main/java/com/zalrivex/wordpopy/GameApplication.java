/*
 * Sets up process-wide services before any activity starts. attachBaseContext first sets a hidden
 * ActivityThread flag by reflection and then installs MultiDex, so classes in secondary dex files
 * can load during onCreate. onCreate stores the instance for getInstance, which returns null until
 * then. It then initializes, in order: the statistics library (given a notification factory),
 * FBLogUtil, a launch event, a word-notification check, and AppLog with custom endpoints and A/B
 * testing enabled.
 */
package com.zalrivex.wordpopy;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.zalrivex.wordpopy.wordnotify.WordNotificationUtil;
import com.alsarix.statisticslib.EventLogUtil;
import com.alsarix.statisticslib.InitHelper;
import com.alsarix.statisticslib.Statistics;

import com.zalrivex.gourddoll.wordcrush.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameApplication extends Application {
    private static GameApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        closeAndroidPDialog();
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Statistics.init(getApplicationContext(), new InitHelper() {
            @Override
            public Notification.Builder getNotificationBuilder(String title, String content) {
                // An empty or null title falls back to the app name; tapping the notification
                // opens UnityPlayerActivity in a new task.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), UnityPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes the notifications share and
                // refresh one PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12
                // or later.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The large-icon cast assumes app_icon resolves to a BitmapDrawable; any other
                // drawable type throws ClassCastException here.
                builder.setSmallIcon(R.drawable.app_icon)
                        .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.app_icon)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
                return builder;
            }
        });
        FBLogUtil.init(getApplicationContext());
        EventLogUtil.logFabricEvent("Application Create");
        WordNotificationUtil.checkToSendNotification(this);
        // Every option, and encryption via setEncryptAndCompress, is set before AppLog.init
        // receives the config. Auto-start is on, automatic event tracking and SDK logging are off,
        // and the A/B cache is cleared when the user changes.
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "CHANNEL");
        UriConfig replaceUrl = UriConfig.createByDomain("https://gator.volces.com", null);
        replaceUrl.setAbUri("https://tab.volces.com/service/2/abtest_config/");
        config.setUriConfig(replaceUrl);
        config.setAutoStart(true);
        config.setAutoTrackEnabled(false);
        config.setAbEnable(true);
        config.setLogEnable(false);
        config.clearABCacheOnUserChange(true);
        AppLog.setEncryptAndCompress(true);
        AppLog.init(this, config);
    }

    public static GameApplication getInstance() {
        return instance;
    }

    // Suppresses the Android P hidden API warning dialog via reflection
    private void closeAndroidPDialog() {
        // Each reflective step has its own try block, so a failure here still lets the flag below
        // be set.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            // Setting this field on the live ActivityThread marks the warning as already shown.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
