/*
 * Schedules and posts local reminder notifications requested from the Unity side. sendNotification
 * checks the Android 13 notification permission, then oldSendNotification builds and caches a
 * NotifyModel and routes it by type. "answer" notifications are limited to one per calendar day.
 * Normal ones with ids 102–110 go only through a delayed main-thread Handler, and other normal
 * ones are capped by a per-day counter. Capped and answer notifications get both an alarm and a
 * delayed Handler fallback, which posts the notification only when AlarmService isn't running and
 * the static activityCount from checkToSendNotification shows no resumed activity.
 */
package com.zalrivex.wordpopy.wordnotify;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zalrivex.wordpopy.DataUtil;
import com.zalrivex.wordpopy.GameApplication;
import com.zalrivex.gourddoll.wordcrush.R;
import com.zalrivex.wordpopy.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WordNotificationUtil {
    /**
     * Created lazily on the first tournament request and bound to the main looper. Messages use
     * the notification id as their what code, so a newer request with the same id replaces the
     * pending one.
     */
    private static Handler handlerTournament;
    /**
     * Created once, so its handleMessage keeps the context and BaseCache captured on that first
     * call and reuses them for every later message.
     */
    private static Handler handlerService;
    /**
     * Number of currently resumed activities; above zero means the app counts as foreground. It
     * stays 0 unless checkToSendNotification has registered its callbacks.
     */
    static int activityCount;
    /**
     * Request code sent with the POST_NOTIFICATIONS permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 123456;
    /**
     * Key of a DataUtil boolean that defaults to true; requestNotificationPermission sets it to
     * false, so the permission prompt is issued from this class only once.
     */
    public static final String isPushPermissionNeeded = "isPushPermissionNeeded";
    /**
     * Turns a delay in seconds into an absolute epoch-millisecond firstTime and copies the other
     * arguments into a fresh model. Example: delayTime 3600 at now T gives firstTime T +
     * 3,600,000.
     */
    private static NotifyModel delayTimeNotification(Activity mUnityPlayerActivity, long delayTime, int id, String title, String subText, String content, String iconStr, String type){
        LogUtil.d("游戏通知的时间间隔 秒数 = " + delayTime);
        long firstTime = System.currentTimeMillis() + delayTime * 1000;
        // Used only to format the arrival time for the log line below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        NotifyModel notifyModel = new NotifyModel();
        LogUtil.d(simpleDateFormat.format(new Date(firstTime)));
        notifyModel.id = id;
        notifyModel.title = title;
        notifyModel.subText = subText;
        notifyModel.content = content;
        notifyModel.firstTime = firstTime;
        notifyModel.activityClass = mUnityPlayerActivity.getClass();
        notifyModel.icon = iconStr;
        notifyModel.type = type;
        return notifyModel;
    }
    /*注册生命周期回调，统计当前处于前台的Activity数量*/
    public static void checkToSendNotification(Application currentApp) {
        // With a null application no callbacks are registered, activityCount stays 0, and the
        // Handler fallback always treats the app as background.
        if (currentApp == null) {
            return;
        }
        currentApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Counting on resume and pause, not start and stop, means a visible but paused
                // activity (for example behind a dialog) is counted as background.
                activityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
    /**
     * Public entry point; delayTime is in seconds and type must name a NotifyModel.NotifyType
     * constant.
     */
    public static void sendNotification(final Activity mUnityPlayerActivity, long delayTime, int id, String title, String subText, String content, String iconStr, String type){
        /*针对android13的通知推送权限判断*/
        if (DataUtil.getBoolean(UnityPlayer.currentActivity, isPushPermissionNeeded, true)) {
            LogUtil.d("sendNotification: user first launch app!");
            requestNotificationPermission();
        }
        // Below API 33 this is always true; from 33 it requires POST_NOTIFICATIONS to be granted.
        if (notificationStatus())
        {
           oldSendNotification(mUnityPlayerActivity, delayTime, id, title, subText, content, iconStr, type);
        }
    }
    //在这个方法中，调用了通知的推送方法，所以是权限判断之后执行的
    private static void oldSendNotification(Activity mUnityPlayerActivity, long delayTime, int id, String title, String subText, String content, String iconStr, String type){
        LogUtil.d("Content to be notified: " + content);
        if (mUnityPlayerActivity == null) {
            return;
        }
        // Per-feature store that keeps the daily answer date, the daily normal count and the
        // cached models between calls.
        BaseCache dataStore = new BaseCache(mUnityPlayerActivity, NotifyConst.FOTO_WORD_NOTIFICATION);
        NotifyModel notifyModel = delayTimeNotification(mUnityPlayerActivity, delayTime, id, title, subText, content, iconStr, type);
        LogUtil.d("The confirmed time of arrival of the notification :" + DateUtil.getDay(notifyModel.firstTime));
        // Holds the most recently requested model; the Handler separately writes the last actually
        // posted model under NOTIFYMODELCACHE.
        dataStore.put(NotifyConst.CURRENT_NOTIFYMODELCACHE, notifyModel.toJson().toString());
        // valueOf throws IllegalArgumentException for a type string that is not a NotifyType
        // constant, and nothing here catches it.
        NotifyModel.NotifyType notifyType = NotifyModel.NotifyType.valueOf(notifyModel.type);
        LogUtil.d("activityCount =" + activityCount);
        String dayNotification = DateUtil.getDay(notifyModel.firstTime);
        if (notifyType == NotifyModel.NotifyType.answer) {
            String dayAnsweredCache = dataStore.getString(NotifyConst.ADAYNOTIFICATIONANSWERDATE, "");
            LogUtil.d("In cache dayAnsweredCache:" + dayAnsweredCache);
            // ADAYNOTIFICATIONANSWERDATE holds the day of the last posted answer. A request
            // landing on that same day is skipped, and one landing on the next day proceeds.
            if (!dayAnsweredCache.equals(dayNotification)) {
                LogUtil.d("Start notifying answers");
                notifyWithDoubleService(mUnityPlayerActivity, notifyModel, dataStore, delayTime);
            } else {
                LogUtil.d("The answer has been notified today, skip...");
            }
        }
        //普通消息
        startNormalNotify(mUnityPlayerActivity, delayTime, dataStore, notifyModel, notifyType);
    }

    /**
     * Runs for every type but acts only on normal, so answer notifications pass through untouched.
     */
    private static void startNormalNotify(Activity mUnityPlayerActivity, long delayTime, BaseCache dataStore, NotifyModel notifyModel, NotifyModel.NotifyType notifyType) {
        if (notifyType == NotifyModel.NotifyType.normal) {
            // Tournament ids 102–110 bypass the daily cap and the alarm. They rely only on an
            // in-process Handler delay, so they fire only while the process lives.
            if (notifyModel.id >= 102 && notifyModel.id <= 110) {
                try {
                    if (handlerTournament == null) {
                        handlerTournament = new Handler(mUnityPlayerActivity.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                NotifyModel notifyModelCache = (NotifyModel) msg.obj;
                                WordNotificationUtil.notifyByAlarmByReceiver(mUnityPlayerActivity, notifyModelCache);
                                super.handleMessage(msg);
                            }
                        };
                    }
                    //把以前的通知干掉，取最后一次的时间
                    handlerTournament.removeMessages(notifyModel.id);
                    // removeMessages on the same id just before this means the last call wins,
                    // with its delay counted from now.
                    Message msg = handlerTournament.obtainMessage(notifyModel.id, notifyModel);
                    LogUtil.d("Tournament notification print log test ");
                    handlerTournament.sendMessageDelayed(msg, delayTime * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Count of normal notifications the Handler has posted for the day. Once it
                // reaches 2, further normal requests return here without scheduling.
                int count = dataStore.getInt(NotifyConst.ADAYNOTIFICATIONCOUNT, 0);
                LogUtil.d("The size of count in the cache: " + count);
                if (count >= 2) {
                    LogUtil.w("skip sendNotify: " + notifyModel.id + "More than two normal notifications today!");
                    return;
                }
                try {
                    // Resets the counter when the last posted model falls on a different day. If
                    // nothing is cached, the default "" makes new JSONObject throw JSONException,
                    // and the catch also resets it to 0.
                    if (!DateUtil.isSameDay(getNotifyModelCache(dataStore).firstTime, notifyModel.firstTime)) {
                        dataStore.put(NotifyConst.ADAYNOTIFICATIONCOUNT, 0);
                    }
                } catch (JSONException e) {
                    dataStore.put(NotifyConst.ADAYNOTIFICATIONCOUNT, 0);
                }
                notifyWithDoubleService(mUnityPlayerActivity, notifyModel, dataStore, delayTime);
            }
        }
    }

    /**
     * Reads the last model the Handler actually posted; throws JSONException when the stored text
     * is missing or not a JSON object.
     */
    private static NotifyModel getNotifyModelCache(BaseCache dataStore) throws JSONException {
        return NotifyModel.fromJson(new JSONObject(dataStore.getString(NotifyConst.NOTIFYMODELCACHE, "")));
    }

    /**
     * Schedules through two routes. With no extra times, it sets one alarm at firstTime plus the
     * Handler fallback. Otherwise it sets one alarm per positive entry of times, all under the
     * same id, with no fallback. The map carries the id and serialized model to the alarm side.
     */
    private static void notifyWithDoubleService(final Context activity, final NotifyModel notifyModel, final BaseCache dataStore, final long delayTime) {
        if (notifyModel == null || activity == null) {
            LogUtil.e("Dual services failed to be enabled, and the notification object is empty!");
            return;
        }
        //设置Alarm定时通知
        if (notifyModel.times.size() <= 0) {
            if (notifyModel.firstTime > 0) {
                try {
                    Map<String, Serializable> map = new HashMap<>();
                    map.put("KEY_NOTIFY_ID", notifyModel.id);
                    map.put("KEY_NOTIFY", NotifyModel.serialize(notifyModel));
                    AlarmTimerUtil.setAlarmTimer(activity, notifyModel.id, notifyModel.firstTime, map);
                    // Runs only after setAlarmTimer succeeds; if serializing or setting the alarm
                    // throws, the catch also skips the fallback.
                    handlerService(activity, notifyModel, dataStore, delayTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (Long time : notifyModel.times) {
                if (time > 0) {
                    try {
                        Map<String, Serializable> map = new HashMap<>();
                        map.put("KEY_NOTIFY_ID", notifyModel.id);
                        map.put("KEY_NOTIFY", NotifyModel.serialize(notifyModel));
                        // An IOException while serializing skips only this time entry; the loop
                        // continues with the rest.
                        AlarmTimerUtil.setAlarmTimer(activity, notifyModel.id, time, map);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts the notification itself after delayTime seconds unless AlarmService is running, which
     * means the alarm route is handling it.
     */
    private static void handlerService(final Context activity, final NotifyModel notifyModel, final BaseCache dataStore, final long delayTime)
    {
        try {
            if (handlerService == null) {
                handlerService = new Handler(activity.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        NotifyModel notifyModelCache = (NotifyModel) msg.obj;
                        //检测我们自己的AlarmService，没有存活则发我们自己的通知
                        if (!isAlarmServiceAvailable(activity)) {
                            LogUtil.d("service is unavailable");
                            // Value before this posting; the default here is 1, unlike 0 in
                            // startNormalNotify. The foreground branch writes it back unchanged.
                            int count = dataStore.getInt(NotifyConst.ADAYNOTIFICATIONCOUNT, 1);
                            NotifyModel.NotifyType notifyType = NotifyModel.NotifyType.valueOf(notifyModelCache.type);
                            LogUtil.d(activityCount);
                            // In the foreground nothing is posted. Clearing the answer date lets a
                            // later answer request on the same day go through again.
                            if (activityCount > 0) {
                                LogUtil.d("The current app is in the foreground, skip notifications!");
                                if (notifyType == NotifyModel.NotifyType.answer) {
                                    dataStore.put(NotifyConst.ADAYNOTIFICATIONANSWERDATE, "");
                                }
                                if (notifyType == NotifyModel.NotifyType.normal) {
                                    dataStore.put(NotifyConst.ADAYNOTIFICATIONCOUNT, count);
                                }
                                return;
                            }
                            // Records the posted model; startNormalNotify compares against its
                            // firstTime to decide whether a new day has started.
                            dataStore.put(NotifyConst.NOTIFYMODELCACHE, notifyModelCache.toJson().toString());
                            if (notifyType == NotifyModel.NotifyType.answer) {
                                LogUtil.d("Cache the date the answer is notified:" + DateUtil.getDay(notifyModelCache.firstTime));
                                dataStore.put(NotifyConst.ADAYNOTIFICATIONANSWERDATE, DateUtil.getDay(notifyModelCache.firstTime));
                            }
                            if (notifyType == NotifyModel.NotifyType.normal) {
                                // Example: 0 becomes 1, then 1 becomes 2, after which
                                // startNormalNotify refuses further normal requests for the day.
                                dataStore.put(NotifyConst.ADAYNOTIFICATIONCOUNT, count + 1);
                            }
                            LogUtil.d("Handler send notifications!");
                            WordNotificationUtil.notifyByAlarmByReceiver(activity, notifyModelCache);
                        } else {
                            // The alarm route posts instead, and this branch leaves the daily date
                            // and counter untouched.
                            LogUtil.d("Call alert to send notification!");
                        }
                    }
                };
            }
            // Same replace-by-id rule as the tournament Handler: an earlier pending message for
            // this id is dropped.
            handlerService.removeMessages(notifyModel.id);
            LogUtil.d("Execute removeMessages");
            Message msg = handlerService.obtainMessage(notifyModel.id, notifyModel);
            handlerService.sendMessageDelayed(msg, delayTime * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches AlarmService by class name among running services. On API 26+ getRunningServices
     * returns only the caller's own services, which is enough for this check.
     */
    private static boolean isAlarmServiceAvailable(Context context) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (myManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(AlarmService.class.getName())) {
                LogUtil.d("service is available");
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by both Handlers. Because when is the current time, the when <= 0 guard in notifyMsg
     * never stops a call from here.
     */
    static void notifyByAlarmByReceiver(Context context, NotifyModel notifyModel) {
        if (context == null || notifyModel == null) {
            return;
        }
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        notifyMsg(context, notifyModel, notifyModel.id, when, mNotifyMgr);
    }

    private static void notifyMsg(Context context, NotifyModel notifyModel, int nid, long when, NotificationManager mNotifyMgr) {
        if (context == null || notifyModel == null) {
            return;
        }
        try {
            if (mNotifyMgr == null) {
                mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (when <= 0) {
                return;
            }
            // Tapping opens UnityPlayerActivity, passing the model's param as an extra when it is
            // non-blank.
            Intent appIntent = new Intent(context, UnityPlayerActivity.class);
            if (notifyModel.param != null && notifyModel.param.trim().length() > 0) {
                appIntent.putExtra("param", notifyModel.param);
            }
            Notification notifyObj = null;
            String content = notifyModel.content;
            // A fixed request code of 1 with FLAG_UPDATE_CURRENT makes every notification share
            // one PendingIntent, so the newest param extra replaces older ones. FLAG_IMMUTABLE
            // exists only from API 23, hence the version check.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 1, appIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT);
            // Resolves the icon name as a drawable at runtime, using "small_icon" when it is
            // empty; getIdentifier returns 0 if no such drawable exists.
            int resourceId = context.getResources().getIdentifier(
                    notifyModel.icon.equals("") ? "small_icon" : notifyModel.icon, "drawable",
                    context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Re-creating the existing "default" channel is allowed, but Android keeps the
                // importance and settings from its first creation.
                NotificationChannel notificationChannel = new NotificationChannel("default", "notice",
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setDescription("word notification");
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                if (mNotifyMgr != null) {
                    mNotifyMgr.createNotificationChannel(notificationChannel);
                    Notification.Builder notifyBuilder = new Notification.Builder(context, "default");
                    notifyBuilder.setAutoCancel(true).setContentIntent(appPendingIntent)
                            .setContentTitle(notifyModel.title).setContentText(notifyModel.content).setOngoing(false)
                            .setStyle(new Notification.BigTextStyle()).setSmallIcon(resourceId).setWhen(System.currentTimeMillis());
                    if (notifyModel.subText != null && notifyModel.subText.trim().length() > 0) {
                        notifyBuilder.setSubText(notifyModel.subText);
                    }
                    notifyObj = notifyBuilder.build();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23–25 has no channels, so the compat builder is used without a channel id.
                NotificationCompat.Builder notifyBuilderCompat = new NotificationCompat.Builder(context);
                notifyBuilderCompat.setContentTitle(notifyModel.title).setContentText(content).setSmallIcon(resourceId)
                        .setContentIntent(appPendingIntent).setAutoCancel(true).setOngoing(false)
                        .setStyle(new NotificationCompat.BigTextStyle()).setWhen(System.currentTimeMillis());
                if (notifyModel.subText != null && notifyModel.subText.trim().length() > 0) {
                    notifyBuilderCompat.setSubText(notifyModel.subText);
                }
                notifyObj = notifyBuilderCompat.build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // API 16–22 uses a custom RemoteViews layout whose icon is always small_icon,
                // whatever the model's icon, with black title and content text.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_notification_lessthan23);
                rv.setImageViewResource(R.id.beta_notification_icon, R.drawable.small_icon);
                rv.setTextViewText(R.id.beta_custom_title, notifyModel.title);
                rv.setTextColor(R.id.beta_custom_title, Color.BLACK);
                rv.setTextViewText(R.id.beta_custom_content, notifyModel.content);
                rv.setTextColor(R.id.beta_custom_content, Color.BLACK);
                Notification.Builder notifyBuilder = new Notification.Builder(context);
                notifyBuilder.setAutoCancel(true).setContentIntent(appPendingIntent).setContent(rv).setOngoing(false)
                        .setSmallIcon(resourceId).setWhen(System.currentTimeMillis());
                if (notifyModel.subText != null && notifyModel.subText.trim().length() > 0) {
                    notifyBuilder.setSubText(notifyModel.subText);
                }
                notifyObj = notifyBuilder.build();
            }
            // Below JELLY_BEAN no branch runs, so notifyObj stays null and nothing is posted.
            if (notifyObj == null || mNotifyMgr == null) {
                return;
            }
            LogUtil.d("Notify the arrival time!");
            // Posting with the model id replaces any notification already shown under that id.
            mNotifyMgr.notify(nid, notifyObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application instance, so it works without a current activity.
     */
    private static boolean notificationStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (ContextCompat.checkSelfPermission(GameApplication.getInstance(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }

    /**
     * Needs UnityPlayer.currentActivity for the request. The flag is cleared on every API level
     * and regardless of the user's answer.
     */
    public static void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
        }
        //在请求权限之后的第一时间，要更改一下字段的值，方便后面的一些判断
        DataUtil.putBoolean(UnityPlayer.currentActivity, isPushPermissionNeeded, false);
    }
}
