/*
 * Hosts a Unity player inside an Android activity and adds public helpers for device data, ids,
 * notification clicks, sharing and settings. onCreate logs start events, places the player in the
 * layout, starts the ad manager, records which notification opened the app and fetches the
 * advertising id on a background thread. After that, every lifecycle, memory, focus and input
 * callback is forwarded to the player. Notification clicks fill clickNotificationType and
 * clickNotificationID, which the two getters hand out once and then reset. The app id is cached in
 * shared preferences, so getAndroidId returns the same value on later launches unless the cache is
 * rewritten.
 */
package com.zalrivex.wordpopy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.bytedance.applog.AppLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draletro.ad.AdManager;
import com.zalrivex.gourddoll.wordcrush.BuildConfig;
import com.zalrivex.gourddoll.wordcrush.R;
import com.zalrivex.wordpopy.wordnotify.LogUtil;
import com.zalrivex.wordpopy.wordnotify.WordNotificationUtil;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.alsarix.statisticslib.CommUtil;
import com.alsarix.statisticslib.EventLogUtil;
import com.alsarix.statisticslib.Statistics;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    private static final int PERMISSION_REQUEST_CODE = 123456;
    protected UnityPlayer mUnityPlayer;

    /**
     * Null means no notification click is waiting; it is set by CheckOpenByNotification and
     * cleared by getClickNotificationType.
     */
    private String clickNotificationType = null;
    private int clickNotificationID = 0;

    /**
     * Stays "Unknown" until getGAIDOnBackground succeeds. It is guarded by the activity's monitor
     * because a background thread writes it.
     */
    private String gaid = "Unknown";

    /**
     * True from the end of onCreate until the first onResume, then false for the rest of the
     * activity's life.
     */
    boolean normalCreate = false;

    // Setup activity layout
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The hook's result replaces the "unity" extra before the player is constructed.
        // Subclasses can override the hook to change the arguments.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // Add Log user ID for Firebase
        EventLogUtil.firebaseAnalyticsSetUserId(getApplication(), getAndroidId());

        EventLogUtil.logEvent(getApplicationContext(), "Start Game");

        // Read before DataUtil.setAppLaunched runs later in this method, so it still reports
        // whether this is the first launch.
        boolean isNewUser = DataUtil.isAppFirstLaunch(this);
        // Log for New User Start Game
        if (isNewUser) {
            EventLogUtil.logFabricEvent("New User Start Game");
        }

        getWindow().setFormat(PixelFormat.RGBX_8888);

        setContentView(R.layout.main_layout);
        mUnityPlayer = new UnityPlayer(this);
        FrameLayout layout = findViewById(R.id.unity);
        layout.addView(mUnityPlayer);

        mUnityPlayer.requestFocus();

        // Initialize ads
        AdManager.getInstance().init(UnityPlayerActivity.this, findViewById(R.id.container), getAndroidId());

        // Record Game Start
        DataUtil.setAppLaunched(getApplicationContext());
        normalCreate = true;

        // Runs on the intent that created the activity; onNewIntent repeats this check for later
        // intents.
        CheckOpenByNotification();
        WordNotificationUtil.requestNotificationPermission();

        // AdvertisingIdClient blocks and must not be called on the main thread, so the lookup runs
        // on its own thread and fills gaid when it finishes.
        new Thread(this::getGAIDOnBackground).start();
    }

    public void HideSplash() {
        LogUtil.d("come in HideSplash");
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Moves the task to the background instead of finishing the activity once the player
        // unloads.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent so later getIntent() calls see it.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);

        // Must come after setIntent, because CheckOpenByNotification reads getIntent().
        CheckOpenByNotification();
    }

    // Making sure we pass all unhandle app lifecycle events gracefully
    @Override
    public void onDestroy() {
        // Ads are torn down first and the Unity player is destroyed just before super. The
        // Crashlytics call is wrapped so a logging failure cannot stop the player from being
        // destroyed.
        AdManager.getInstance().onDestroy();
        try {
            FirebaseCrashlytics.getInstance().log("UnityPlayerActivity onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mUnityPlayer.onStop();
        } catch (Throwable e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            mUnityPlayer.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            FirebaseCrashlytics.getInstance().log("UnityPlayerActivity onPause");
        } catch (Throwable e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Kept outside the try, so the player is paused even if super.onPause or the log call
        // throws.
        mUnityPlayer.onPause();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            FirebaseCrashlytics.getInstance().log("UnityPlayerActivity onResume");
        } catch (Throwable e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        mUnityPlayer.onResume();
        // Clears the create flag, so only the first resume after onCreate sees it set.
        normalCreate = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lower trim levels are ignored; only TRIM_MEMORY_RUNNING_CRITICAL makes the player
        // release memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Multiple key events are forwarded to the Unity player directly.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Other actions go through super, which routes key down and key up to onKeyDown and
        // onKeyUp below; those inject the event as well.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void delayRun(Runnable r, long timeMillis) {
        // Builds a new Handler on each call and runs r on the main thread after timeMillis
        // milliseconds.
        new Handler(getMainLooper()).postDelayed(r, timeMillis);
    }


    public boolean isApkInstalled(String str) {
        return CommUtil.isAppInstalled(getApplicationContext(), str);
    }

    private void GetAppName() {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (Exception e) {

            Log.e("VertionInfo", "Exception", e);
        }

    }

    public void setGameLevel(int lvl) {
        DataUtil.setAppBackStartGameLevel(getApplicationContext(), lvl);
    }


    private void CheckOpenByNotification() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The "delay" extra is read as milliseconds and turned into whole days. For example,
            // "172800000" gives 172800000 / 1000 / 86400 = 2. A missing or non-numeric extra makes
            // parseLong throw NumberFormatException, so 0 is logged.
            if (action.equals("notification_clicked")) {
                Map params = new HashMap();
                int sendDays = 0;
                try {
                    long delta = Long.parseLong(intent.getStringExtra("delay"));
                    sendDays = (int) (delta / 1000 / (24 * 60 * 60));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                params.put("senddate", sendDays + "");
                EventLogUtil.logEvent(getApplicationContext(), "local_notice_back", params);
                Log.v("Notication", "action be clicked:" + sendDays);
            }else if(action.equals("top_notification_click")){
                EventLogUtil.logFabricEvent("Top Notification Clicked");
            }else if (action.equals("local_notify_action")) {
                int notificationID = 0;
                String notificationContent = null;
                String notificationType = null;
                try {
                    notificationID = intent.getIntExtra("id", 0);
                    notificationContent = intent.getStringExtra("message");
                    notificationType = intent.getStringExtra("type");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Map params = new HashMap();
                // A missing message shows up as "null" in the content string, for example
                // "5#null".
                params.put("content", notificationID + "#" + notificationContent);
                params.put("type", notificationType + "");
                EventLogUtil.logEvent(getApplication(), "Notification Clicked", params);

                clickNotificationType = notificationType == null ? "" : notificationType;
                clickNotificationID = notificationID;
            }
        }
    }


    public  String getImeiData(){
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint("MissingPermission") String deviceId = telephonyManager.getDeviceId();
            Log.i("DEVICEID", "getImeiData: "+ deviceId);
            return deviceId;
        } catch (Throwable t){
            return "unknown";
        }
    }


    public String getAndroidId() {
        String androidIds = getAndroidIdOld();
        try {
            // An id made only of '0' characters is replaced by a fresh random id. getAndroidIdNew
            // also overwrites the cache, so later calls return the new value.
            if (isZero(androidIds)){
                return getAndroidIdNew();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidIds;
    }

    public String getAndroidIdOld() {
        // The first call caches the system ANDROID_ID, or "uuid" plus a random UUID if that value
        // is empty. Every later call returns the cached string without reading the system setting
        // again.
        SharedPreferences sp = getSharedPreferences("FOTO_WORD_CRUSH", Context.MODE_PRIVATE);
        String applicationUniqueID = sp.getString("applicationUniqueID", "");

        if (TextUtils.isEmpty(applicationUniqueID)) {
            String androidID = Settings.Secure.getString(
                    getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidID)) {
                String uuid = "uuid" + UUID.randomUUID().toString();
                LogUtil.d("获取到uuid:" + uuid);
                writeCache(sp, uuid);
                return uuid;
            } else {
                LogUtil.d("获取到androidId:" + androidID);
                writeCache(sp, androidID);
                return androidID;
            }

        } else {

            LogUtil.d(applicationUniqueID.contains("uuid") ? "获取的是uuid" : "获取的是androidid" + applicationUniqueID);
        }
        return applicationUniqueID;
    }

    /**
     * 判断一个数是不是全为0  是返回true   不是返回false
     */
    private static boolean isZero(String s) {
        // The loop never runs for an empty string, so "" counts as all zeros and returns true.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }


    private String getAndroidIdNew() {
        SharedPreferences sp = getSharedPreferences("FOTO_WORD_CRUSH", Context.MODE_PRIVATE);
        // The cache is always overwritten with a new random id, whatever is already stored.
        String uuid = "uuid" + UUID.randomUUID().toString();
        LogUtil.d("获取到uuid:" + uuid);
        writeCache(sp, uuid);
        return uuid;
    }


    private void writeCache(SharedPreferences sp, String idInfo) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("applicationUniqueID", idInfo);
        // commit writes the value synchronously, so the id is on disk before the caller goes on.
        edit.commit();
    }

    public String getClickNotificationType() {
        // A read-once handoff: the caller gets the pending type, and the field is cleared so the
        // same click is not reported twice.
        String ret = clickNotificationType;
        clickNotificationType = null;
        return ret;
    }

    public int getClickNotificationId() {
        int ret = clickNotificationID;
        // Reset to 0 after reading, matching the type getter. Callers should read both values for
        // the same click.
        clickNotificationID = 0;
        return ret;
    }

    public void shareGameCapture(String msg,String filePath) {
        //shareMsg
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(msg)) {
            //msg
            intent.putExtra(Intent.EXTRA_TEXT, msg);
        }
        // The file is attached only if it exists, as a content uri of the app's FileProvider. A
        // failure here, such as a null path or a file outside its paths, still lets the text-only
        // share go out.
        try {
            Uri binaryUri;
            //filePath
            File file = new File(filePath);
            if (file.exists()) {
                binaryUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, binaryUri);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Started with no chooser, and the Intent.ACTION_SEND intent is sent whether or not a file
        // was attached.
        startActivity(intent);
    }
    public void logException(String name){
        EventLogUtil.logException(name);
    }

    public boolean isNetEnable() {
        // Any network type other than 0 counts as connected.
        return CommUtil.getNetworkType(getApplicationContext()) != 0;
    }

    private void getGAIDOnBackground() {
        try {
            String gaidStr = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
            synchronized (this) {
                // If the lookup throws, gaid keeps its previous value, which is "Unknown" when no
                // lookup has succeeded.
                gaid = gaidStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String GetAndroidGaid() {
        synchronized (this) {
            return gaid;
        }
    }

    public String GetDeviceRegion() {
        return Locale.getDefault().getCountry();
    }

    public int getDeviceWidth() {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public int getDeviceHeight() {
        return getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public String getVersion() {
        Context context = getApplicationContext();
        String versionName = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Joins the installed package's name and code. For example, versionName "1.2" with
            // versionCode 15 gives "1.2.15". Returns null if the package lookup fails.
            versionName = info.versionName + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean checkFileExists(String path){
        File file = new File(path);
        return file.exists();
    }

    public String getPhoneBrand(){
        return Build.BRAND;
    }

    public String getPhoneModel(){
        return Build.MODEL;
    }

    public int getBuildLevel(){
        return Build.VERSION.SDK_INT;
    }

    public String getBuildVersion(){
        return Build.VERSION.RELEASE;
    }

    public String getCountry(){
        return Locale.getDefault().getCountry();
    }

    public void ShakeSlight() {
        Vibrator vib = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {10, 10, 10, 10}; // OFF/ON/OFF/ON...
        // A repeat index of -1 plays the pattern once.
        vib.vibrate(pattern, -1);
    }

    public boolean isBuildRelease(){
        return true;
    }


    /**
     * These are the build's values, not read from the installed package as getVersion does.
     */
    public int getVersionCode(){
        return BuildConfig.VERSION_CODE;
    }

    public String getVersionName(){
        return BuildConfig.VERSION_NAME;
    }

    public String getFcmRegistrationToken(){
      return   Statistics.getFcmRegistrationToken(this);
    }

    public Object getHuoShanABConfig(String key,String defval) {
        // String.valueOf turns a null result into the text "null", so callers always get a String.
        return String.valueOf(AppLog.getAbConfig(key,defval));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public float getSystemVolumeAndroid() {
        Context context = getApplicationContext();
        if (null == context) {
            return -1f;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return -1f;
            }

            int currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Returns the music stream volume as a fraction of its maximum, for example 7 of 15
            // gives about 0.467. It returns -1 when the context or audio service is missing, when
            // the maximum is 0 or less, or when the lookup throws.
            return (maxVolume <= 0) ? -1f : ((float)currentVolume) / ((float)maxVolume);
        } catch (Exception e) {
            return -1.0f;
        }
    }

    private String transLocation(String location){
        return  location;
    }
}
