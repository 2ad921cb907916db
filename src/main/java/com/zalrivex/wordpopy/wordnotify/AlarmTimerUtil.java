/*
 * Schedules and cancels exact wake-up alarms whose PendingIntent starts AlarmService with the
 * timer action. setAlarmTimer copies the given extras into the Intent and picks the most exact
 * alarm call the device's API level offers. cancelAlarmTimer rebuilds a PendingIntent for
 * AlarmService with the given request code so AlarmManager can drop the matching alarm. Errors are
 * printed and swallowed, so callers get no failure signal.
 */
package com.zalrivex.wordpopy.wordnotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {
    /**
     * 定时通知
     */
    static void setAlarmTimer(Context context, int requestCode, long triggerAtMillis, Map<String, Serializable> extras) {
        try {
            Intent intentTimer = new Intent(context, AlarmService.class);
            intentTimer.setAction(NotifyConst.FOTO_ENGLISH_TIMER_ACTION);
            if (extras != null) {
                for (String key : extras.keySet()) {
                    intentTimer.putExtra(key, extras.get(key));
                }
            }
            // With FLAG_UPDATE_CURRENT, a second call with the same requestCode reuses the
            // existing PendingIntent and replaces its extras, so the earlier alarm is replaced
            // rather than doubled. FLAG_IMMUTABLE is added from Android M on.
            int timerFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent timerPendingIntent = PendingIntent.getService(context, requestCode, intentTimer, timerFlag);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                LogUtil.e("AlarmManager is null word push return!");
                return;
            }
            // triggerAtMillis is an absolute wall-clock time for RTC_WAKEUP. For example,
            // currentTimeMillis() + 3600000 means one hour later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This call fires even in Doze idle mode. The branches below fall back to an
                // alarm-clock entry on Lollipop, an exact alarm on KitKat, and before that a plain
                // set the system may shift.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, timerPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The second argument is the show intent; the same service PendingIntent is reused
                // for it.
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, timerPendingIntent), timerPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, timerPendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, timerPendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only cancels when the intent matches the scheduled one in action and requestCode matches;
     * the component is AlarmService's, as in setAlarmTimer.
     */
    public static void cancelAlarmTimer(Context context, String action, int requestCode, Intent intent) {
        try {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // PendingIntents are matched on action, data, type, class and categories but not
            // extras, and the class is forced to AlarmService here. A copy of the scheduling
            // Intent with the same requestCode therefore finds the alarm whatever its extras hold.
            PendingIntent timerPendingIntent = PendingIntent.getService(context, requestCode, new Intent(intent).setClass(context, AlarmService.class), flags);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            am.cancel(timerPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
