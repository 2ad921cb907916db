/*
 * Drives EventLogUtil through its static and instance calls and checks where each event lands. It
 * reads the log lines that the Crashlytics and Analytics calls leave under their tags, and the
 * per-event counters in the event_check_report preferences. A flag argument picks the
 * destinations, while counting happens whatever flag is chosen.
 */
package com.alsarix.statisticslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The event logging API, with the Crashlytics and Analytics stand-ins as its sinks. */
@RunWith(RobolectricTestRunner.class)
public class EventLogUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins every message logged under the tag, one per line, so a contains check matches any
     * single logged call.
     */
    private static String sink(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Reads the counter EventCheckReport keeps under the event name itself as key; 0 means the
     * event was never counted.
     */
    private int reported(String event) {
        return context.getSharedPreferences("event_check_report", Context.MODE_PRIVATE).getInt(event, 0);
    }

    @Test
    public void everyOverloadReachesBothSinksAndIsCounted() {
        EventLogUtil.logEvent(context, "plain");
        EventLogUtil.logEvent(context, "keyed", "level", "3");
        // The instance call with a map reaches Crashlytics as a single line listing each key and
        // value after the name.
        EventLogUtil.getInstance(context).logEvent("mapped", Collections.singletonMap("a", "1"));

        String crashlytics = sink("FirebaseCrashlytics");
        String analytics = sink("FirebaseAnalytics");
        assertTrue(crashlytics.contains("log keyed key=level value=3"));
        assertTrue(crashlytics.contains("log mapped{key=a val=1}"));
        // An event with no parameters reaches Analytics with a null Bundle, printed as null.
        assertTrue(analytics.contains("logEvent plain null"));
        assertTrue(analytics.contains("logEvent keyed Bundle[{level=3}]"));
        assertEquals(1, reported("plain"));
        assertEquals(1, reported("keyed"));
    }

    @Test
    public void flagsChooseTheSinks() {
        EventLogUtil.logEvent(context, EventLogUtil.P_Fabric, "fabricOnly");
        // With P_Firebase the key and value become a one-entry Bundle, and nothing reaches
        // Crashlytics.
        EventLogUtil.logEvent(context, EventLogUtil.P_Firebase, "firebaseOnly", "k", "v");

        assertTrue(sink("FirebaseCrashlytics").contains("fabricOnly"));
        assertFalse(sink("FirebaseAnalytics").contains("fabricOnly"));
        assertTrue(sink("FirebaseAnalytics").contains("firebaseOnly"));
        assertFalse(sink("FirebaseCrashlytics").contains("firebaseOnly"));
        // Each event is counted once even though it reached only one sink.
        assertEquals(1, reported("fabricOnly"));
        assertEquals(1, reported("firebaseOnly"));
    }

    @Test
    public void wordServerFlagReachesTheListenerAndAThrowingSinkStillCounts() {
        List<String> heard = new ArrayList<>();
        Map<String, String> params = Collections.singletonMap("word", "cat");
        // The listener is static and shared by the whole process, so the test clears it before
        // finishing.
        EventLogUtil.setListener((event, p) -> heard.add(event + p));
        EventLogUtil.logEvent(context, EventLogUtil.P_WordServer, "server", params);
        // P_Fabric events never reach the listener, so only the first event is heard, with the
        // params map printed after its name.
        EventLogUtil.logEvent(context, EventLogUtil.P_Fabric, "notForServer", params);
        assertEquals(Collections.singletonList("server{word=cat}"), heard);

        EventLogUtil.setListener((event, p) -> {
            throw new IllegalStateException("listener down");
        });
        // The listener's exception does not escape logEvent and the event is still counted, giving
        // two counts for server.
        EventLogUtil.logEvent(context, EventLogUtil.P_WordServer, "server", params);
        // Cleared before the assertion so that a failing check cannot leave the throwing listener
        // in place for later tests.
        EventLogUtil.setListener(null);
        assertEquals(2, reported("server"));
    }

    @Test
    public void withoutAContextEventsStillReachCrashlytics() {
        // With a null context the event still reaches Crashlytics.
        EventLogUtil.logEvent(null, "noContext");
        EventLogUtil.logFabricEvent("fabric", "k", "v");
        EventLogUtil.logFabricEvent("fabricMap", Collections.singletonMap("a", "1"));
        EventLogUtil.firebaseAnalyticsSetUserId(context, "user-1");
        // logException wraps the text in a java.lang.Exception before recording it.
        EventLogUtil.logException("boom");

        String crashlytics = sink("FirebaseCrashlytics");
        assertTrue(crashlytics.contains("log noContext"));
        assertTrue(crashlytics.contains("log fabric key=k value=v"));
        assertTrue(crashlytics.contains("log fabricMap{key=a val=1}"));
        assertTrue(crashlytics.contains("recordException java.lang.Exception: boom"));
        assertTrue(sink("FirebaseAnalytics").contains("setUserId user-1"));
    }
}
