/*
 * Tests WordNotificationUtil under Robolectric by calling sendNotification the way the Unity side
 * does, then reading the shadow alarm and notification managers. sendNotification sets an
 * AlarmManager alarm for the delay that starts AlarmService. After the delay a notification is
 * posted only while the game's activity is not in front. setUp clears the static handlers and
 * foreground count, then builds a resumed UnityPlayerActivity, so each test starts with the game
 * in front. A test puts the game behind by pausing it.
 */
package com.zalrivex.wordpopy.wordnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalrivex.gourddoll.wordcrush.R;
import com.zalrivex.wordpopy.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Local notifications as Unity sends them, with the game's activity in front or behind. */
@RunWith(RobolectricTestRunner.class)
public class WordNotificationUtilTest {
    private Application app;
    /**
     * Resumed by setup() in setUp; pause() on it is how a test sends the game behind.
     */
    private ActivityController<UnityPlayerActivity> game;

    @Before
    public void setUp() throws Exception {
        // The handlers and the foreground count are static: an earlier test's would leak in.
        for (String name : new String[]{"handlerService", "handlerTournament"}) {
            // Reflection with setAccessible writes these fields from the test, and the null
            // receiver sets the static field.
            Field field = WordNotificationUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Zeroed before the activity below is built, so only this test's activity counts toward
        // the game being in front.
        WordNotificationUtil.activityCount = 0;
        app = RuntimeEnvironment.getApplication();
        // Granted so that posting is not blocked by the runtime notification permission on newer
        // Android levels.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private void send(int id, String type) {
        // Every notification has a delay of 60 seconds, and its texts come from the id: id 1 gives
        // "title 1" and "content 1".
        WordNotificationUtil.sendNotification(UnityPlayer.currentActivity, 60, id, "title " + id, "", "content " + id, "", type);
    }

    private List<Notification> postedAfterTheDelay() {
        // Idling 61 seconds runs any main-looper task due at the 60-second delay, with one second
        // of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private void startAlarmService(Intent intent) {
        // Runs onStartCommand with the given intent, flags 0 and start id 1, as when the alarm
        // fires.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificationIsScheduledAndPostedOnceTheGameIsBehind() throws Exception {
        long now = System.currentTimeMillis();
        send(1, "normal");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The alarm is due 60 seconds after the send, give or take one second for the time the
        // send itself takes.
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 1_000);
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyConst.FOTO_ENGLISH_TIMER_ACTION, timer.getAction());
        // The action alone must resolve to AlarmService, so the manifest's intent filter is tested
        // too.
        assertEquals(AlarmService.class.getName(), app.getPackageManager().resolveService(timer, 0).serviceInfo.name);
        alarm.operation.send();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Putting the game behind before the delay passes lets the notification be posted.
        game.pause().stop();
        List<Notification> posted = postedAfterTheDelay();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("content 1", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void alarmIsCancelledByItsIdAndIntent() {
        send(4, "normal");
        // Id 3 with the same intent leaves the alarm for id 4 set, so the id is part of which
        // alarm is cancelled.
        AlarmTimerUtil.cancelAlarmTimer(app, NotifyConst.FOTO_ENGLISH_TIMER_ACTION, 3,
                new Intent(NotifyConst.FOTO_ENGLISH_TIMER_ACTION));
        assertEquals(1, alarms().size());
        AlarmTimerUtil.cancelAlarmTimer(app, NotifyConst.FOTO_ENGLISH_TIMER_ACTION, 4,
                new Intent(NotifyConst.FOTO_ENGLISH_TIMER_ACTION));
        assertEquals(0, alarms().size());
    }

    private int normalCountToday() {
        return app.getSharedPreferences(NotifyConst.FOTO_WORD_NOTIFICATION, Context.MODE_PRIVATE)
                .getInt(NotifyConst.ADAYNOTIFICATIONCOUNT, -1);
    }

    @Test
    public void alarmServicePostsTheCachedNotificationOnlyWhileTheGameIsBehind() {
        Intent timer = new Intent(NotifyConst.FOTO_ENGLISH_TIMER_ACTION);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        startAlarmService(timer);
        // With nothing sent yet, the service has nothing to post.
        assertEquals("nothing cached", 0, shadowOf(manager).size());

        send(1, "normal");
        startAlarmService(timer);
        assertEquals("game in front", 0, shadowOf(manager).size());
        // A notification that is not posted does not use up today's count, which stays 0.
        assertEquals("nothing posted, nothing given back", 0, normalCountToday());

        game.pause();
        UnityPlayer.currentActivity = null; // the alarm started a process without the game's activity
        startAlarmService(timer);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void answerIsPostedOnceADay() {
        game.pause();
        send(1, "answer");
        assertEquals(1, postedAfterTheDelay().size());

        // A second answer on the same day sets no second alarm and posts nothing new.
        send(2, "answer");
        assertEquals(1, alarms().size());
        assertEquals(1, postedAfterTheDelay().size());
    }

    @Test
    public void atMostTwoNormalADayAndTournamentIdsByTheHandlerOnly() {
        game.pause();
        send(1, "normal");
        postedAfterTheDelay();
        send(2, "normal");
        postedAfterTheDelay();
        // The third normal of the day is refused: still two alarms and two posts.
        send(3, "normal");
        assertEquals(2, alarms().size());
        assertEquals(2, postedAfterTheDelay().size());

        // Sent as normal, id 105 still gets past the daily limit and is posted third, yet sets no
        // alarm; the test's name calls it a tournament id, handled by the handler alone.
        send(105, "normal");
        assertEquals(2, alarms().size());
        assertEquals(3, postedAfterTheDelay().size());
    }

    @Test
    public void nothingIsPostedWhileTheGameIsInFrontAndTheCountIsKept() {
        game.pause();
        send(1, "normal");
        assertEquals(1, postedAfterTheDelay().size());

        // Back in front, the second send posts nothing, and the day's count stays at 1.
        game.resume();
        send(2, "normal");
        assertEquals(1, postedAfterTheDelay().size());
        assertEquals(1, normalCountToday());
    }

    @Test
    public void unknownTypeIsRefusedAndPostsNothing() {
        game.pause();
        // An unknown type throws before any alarm or post is set up.
        assertThrows(IllegalArgumentException.class, () -> send(1, "other"));
        assertEquals(0, alarms().size());
        assertEquals(0, postedAfterTheDelay().size());
    }
}
