/*
 * Starts the game activity under Robolectric and calls its public methods the way the Unity side
 * and Android would. Results are read back from return values, shadow objects and log tags,
 * covering launch events, notification clicks, device ids, device and app info, network and
 * package checks, sharing, vibration, forwarding to the UnityPlayer and the Unity-facing helpers.
 * Preferences persist within a test, so two starts in one test see each other's stored values.
 */
package com.zalrivex.wordpopy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The game activity's jobs, called as the game's Unity side and Android call them. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * setup() runs create, start, post-create and resume and makes the activity visible, so each
     * call returns a fully started instance.
     */
    private static UnityPlayerActivity start() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void newUserIsLoggedOnTheFirstStartOnly() {
        start();
        // Both starts share preferences, so the first-launch flag set by the first start makes the
        // second one an existing user.
        start();
        List<String> events = logs("EventLogUtil");
        assertEquals(2, events.stream().filter("Start Game"::equals).count());
        assertEquals(1, events.stream().filter("New User Start Game"::equals).count());
    }

    @Test
    public void openingsFromANotificationAreLoggedAndReadOnce() {
        // 172800000 ms is two days, so this opening logs local_notice_back with senddate=2.
        Intent clicked = new Intent("notification_clicked").putExtra("delay", "172800000");
        ActivityController<UnityPlayerActivity> game =
                Robolectric.buildActivity(UnityPlayerActivity.class, clicked).setup();
        // newIntent delivers to the running activity; a delay that is not a number logs
        // senddate=0.
        game.newIntent(new Intent("notification_clicked").putExtra("delay", "soon"));
        game.newIntent(new Intent("top_notification_click"));
        // The id and type of a local notification are kept for Unity to fetch.
        game.newIntent(new Intent("local_notify_action").putExtra("id", 7).putExtra("type", "answer"));

        List<String> analytics = logs("FirebaseAnalytics");
        assertTrue(analytics.contains("logEvent local_notice_back Bundle[{senddate=2}]"));
        assertTrue(analytics.contains("logEvent local_notice_back Bundle[{senddate=0}]"));
        assertTrue(logs("EventLogUtil").contains("Top Notification Clicked"));
        UnityPlayerActivity activity = game.get();
        assertEquals("answer", activity.getClickNotificationType());
        // Each getter hands its value back once and then clears it, so a second call gives null
        // and 0.
        assertNull(activity.getClickNotificationType());
        assertEquals(7, activity.getClickNotificationId());
        assertEquals(0, activity.getClickNotificationId());
    }

    @Test
    public void androidIdIsKeptAcrossStarts() {
        // Set before start so that the activity reads this id while it starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        UnityPlayerActivity activity = start();
        assertEquals("a1b2c3", activity.getAndroidId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        // After the first read the app keeps its own copy, so a later change in settings does not
        // reach a new start.
        assertEquals("a1b2c3", start().getAndroidId());
    }

    @Test
    public void missingOrAllZeroAndroidIdBecomesAKeptUuid() {
        // With no ANDROID_ID set, the activity makes a value beginning with uuid and keeps it for
        // later starts.
        String generated = start().getAndroidId();
        assertTrue(generated.startsWith("uuid"));
        assertEquals(generated, start().getAndroidId());

        UnityPlayerActivity activity = start();
        // An all-zero id stored under applicationUniqueID is treated as unusable: the next read
        // replaces it with a new uuid value, which then stays.
        activity.getSharedPreferences("FOTO_WORD_CRUSH", 0).edit().putString("applicationUniqueID", "0000").commit();
        String replaced = activity.getAndroidId();
        assertTrue(replaced.startsWith("uuid"));
        assertEquals(replaced, activity.getAndroidId());
    }

    @Test
    public void adIdComesFromTheBackgroundFetchAndImeiNeedsThePhonePermission() throws Exception {
        UnityPlayerActivity activity = start();
        // The advertising id the platform reports, to compare with the activity's copy.
        String expected = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The activity fetches the id off the main thread and answers "Unknown" until then; this
        // polls every 50 ms for at most 100 tries, about 5 s.
        for (int i = 0; i < 100 && "Unknown".equals(activity.GetAndroidGaid()); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, activity.GetAndroidGaid());
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // With the phone permission granted the shadow's device id comes back as is; once the
        // permission is withdrawn, getImeiData answers "unknown".
        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", activity.getImeiData());
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("unknown", activity.getImeiData());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        UnityPlayerActivity activity = start();
        assertEquals("3.8.7.197", activity.getVersion());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Half the maximum as an integer: with a maximum of 15 the index would be 7, and 7 / 15 ≈
        // 0.47 lies inside the 0.05 tolerance around 0.5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        assertEquals(0.5f, activity.getSystemVolumeAndroid(), 0.05f);

        File file = File.createTempFile("capture", ".png");
        // checkFileExists is static and answers for the path as it is on disk at call time: true
        // while the temp file exists, false after it is deleted.
        assertTrue(UnityPlayerActivity.checkFileExists(file.getPath()));
        assertTrue(file.delete());
        assertFalse(UnityPlayerActivity.checkFileExists(file.getPath()));
    }

    @Test
    public void networkAndInstalledApps() {
        UnityPlayerActivity activity = start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // No active network counts as disabled, and a connected Wi-Fi network counts as enabled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isNetEnable());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertTrue(activity.isNetEnable());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Registers a package with the shadow package manager so the installed check can find it;
        // a name never installed gives false.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(activity.isApkInstalled("com.example.other"));
        assertFalse(activity.isApkInstalled("com.example.missing"));
    }

    @Test
    public void shareSendsTheTextAndOnlyAnExistingFile() throws Exception {
        UnityPlayerActivity activity = start();
        // The capture is made in the app's files directory, and the intent carries it as a content
        // uri under the app's fileprovider authority.
        File capture = File.createTempFile("capture", ".png", activity.getFilesDir());
        activity.shareGameCapture("my words", capture.getPath());
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("my words", shared.getStringExtra(Intent.EXTRA_TEXT));
        // A file:// uri would be refused beyond the app from Android 7 on.
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());

        // With empty text and a path that does not exist, a send intent still starts but carries
        // neither extra.
        activity.shareGameCapture("", capture.getPath() + ".missing");
        shared = shadowOf(activity).getNextStartedActivity();
        assertFalse(shared.hasExtra(Intent.EXTRA_TEXT));
        assertFalse(shared.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shakeVibratesOnceWithThePattern() {
        UnityPlayerActivity activity = start();
        activity.ShakeSlight();
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        // The pattern alternates off and on in 10 ms steps; a repeat of -1 means it plays once.
        assertArrayEquals(new long[]{10, 10, 10, 10}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void lifecycleAndInputReachTheUnityPlayer() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = game.get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        // Each input and callback is forwarded to the UnityPlayer, which logs the call;
        // TRIM_MEMORY_RUNNING_CRITICAL reaches it as lowMemory.
        activity.onTrimMemory(UnityPlayerActivity.TRIM_MEMORY_RUNNING_CRITICAL);
        // Running the remaining lifecycle makes onPause, onStop and destroy reach the player.
        game.pause().stop().destroy();

        List<String> player = logs("UnityPlayer");
        // The first call the player logs is onStart.
        assertTrue(player.get(0).startsWith("onStart"));
        assertTrue(player.stream().anyMatch(m -> m.startsWith("injectEvent KeyEvent")));
        assertTrue(player.stream().anyMatch(m -> m.startsWith("injectEvent MotionEvent")));
        for (String call : new String[]{"windowFocusChanged true", "lowMemory", "onPause", "onStop", "destroy"}) {
            assertTrue(call, player.contains(call));
        }

        // When Unity unloads its player, the activity moves its task to the back.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void unityCallsForCrashesAbValuesAndTheLevel() {
        UnityPlayerActivity activity = start();
        // The message is wrapped in a java.lang.Exception and recorded through Crashlytics.
        activity.logException("word list missing");
        assertTrue(logs("FirebaseCrashlytics").contains("recordException java.lang.Exception: word list missing"));
        // With no configured value for the key, the given default comes back.
        assertEquals("7", activity.getHuoShanABConfig("hint_count", "7"));

        activity.setGameLevel(12);
        activity.HideSplash();
        // HideSplash logs a line beginning "come in HideSplash" under no fixed tag, so the check
        // scans all logs.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("come in HideSplash")));
    }
}
