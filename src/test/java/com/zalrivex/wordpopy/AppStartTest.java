package com.zalrivex.wordpopy;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.alsarix.statisticslib.Statistics;
import com.zalrivex.gourddoll.wordcrush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start: `mvn -B test -Dtest=AppStartTest` creates the application and the game
 * activity from the manifest, resumes it, runs the delayed start-up work and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithTheUnityPlayerInItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(activity.isResumed());
        ViewGroup unity = activity.findViewById(R.id.unity);
        assertSame(activity.mUnityPlayer, unity.getChildAt(0));
        assertNotEquals("1", Statistics.getFcmRegistrationToken(activity));
    }
}
