/*
 * Checks what creating the application and then the game activity leaves behind. The application
 * subscribes to two FCM topics, one named for the package and one for the device language, and
 * logs a first line. Once six seconds of main-looper time have passed, the activity is resumed
 * with the UnityPlayer in its layout, has asked for the notification permission and holds the real
 * FCM token.
 */
package com.zalrivex.wordpopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalrivex.gourddoll.wordcrush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The app's start: `mvn -B test -Dtest=AppStartTest -Drobolectric.logging=stdout` creates the
 * application and the game activity from the manifest, resumes it, runs the delayed start-up work
 * and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithTheUnityPlayerInItsLayout() {
        // Robolectric builds the application class that the manifest names, so this checks the
        // manifest entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        List<String> topics = ShadowLog.getLogsForTag("FirebaseMessaging").stream().map(item -> item.msg)
                .collect(Collectors.toList());
        assertEquals(List.of("subscribeToTopic com.zalrivex.gourddoll.wordcrush",
                "subscribeToTopic com.zalrivex.gourddoll.wordcrush-in-" + Locale.getDefault().getLanguage()), topics);
        assertTrue(ShadowLog.getLogsForTag("EventLogUtil").get(0).msg.equals("Application Create"));

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Right after setup the token is still the first value "1"; it is replaced only after the
        // delayed work has run.
        assertEquals("1", activity.getFcmRegistrationToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(activity.isResumed());
        ViewGroup unity = activity.findViewById(R.id.unity);
        // The UnityPlayer must be the first child of the R.id.unity view.
        assertSame(activity.mUnityPlayer, unity.getChildAt(0));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), activity.getFcmRegistrationToken());
    }
}
