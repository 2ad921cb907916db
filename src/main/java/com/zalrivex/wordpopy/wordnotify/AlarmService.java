/*
 * Runs when a scheduled alarm fires. It loads the pending notification model from the shared
 * preferences file. If any activity of the app is counted as active, it only touches the daily
 * bookkeeping. Otherwise it records the model as sent, updates that bookkeeping and hands the
 * model to WordNotificationUtil for posting.
 */
package com.zalrivex.wordpopy.wordnotify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class AlarmService extends Service {

    /**
     * Returning null means clients cannot bind to this service; it only runs when started, as by
     * the alarm's PendingIntent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Context context = UnityPlayer.currentActivity;
            // With no current Unity activity (the alarm started the process), the service itself
            // reads the cache.
            if (context == null) context = this;
            if (intent != null) {
                final BaseCache notifyCache = new BaseCache(context, NotifyConst.FOTO_WORD_NOTIFICATION);
                // The count defaults to 1 when nothing is stored, so the first posted normal
                // notification stores 2.
                int count = notifyCache.getInt(NotifyConst.ADAYNOTIFICATIONCOUNT, 1);
                // An empty or malformed stored model, or a type name unknown to valueOf, throws
                // and falls into the catch below, so nothing is posted or written.
                JSONObject jsonObject = new JSONObject(notifyCache.getString(NotifyConst.CURRENT_NOTIFYMODELCACHE, ""));
                NotifyModel notifyModel = NotifyModel.fromJson(jsonObject);
                NotifyModel.NotifyType type = NotifyModel.NotifyType.valueOf(notifyModel.type);
                LogUtil.d(WordNotificationUtil.activityCount);
                if (WordNotificationUtil.activityCount > 0) { //应用在前台，就跳过通知
                    LogUtil.d("当前应用在前台，跳过通知！");
                    // A skipped answer notification clears its stored date. A skipped normal one
                    // keeps the daily count, which rises only when one is posted.
                    if (type == NotifyModel.NotifyType.answer) {
                        notifyCache.put(NotifyConst.ADAYNOTIFICATIONANSWERDATE, "");
                    }
                    if(type == NotifyModel.NotifyType.normal) {
                        notifyCache.put(NotifyConst.ADAYNOTIFICATIONCOUNT, count);
                    }
                    return super.onStartCommand(intent, flags, startId);
                }
                // The pending model is copied to the sent slot only on this path, never when the
                // notification is skipped above.
                notifyCache.put(NotifyConst.NOTIFYMODELCACHE, notifyModel.toJson().toString());
                if (type == NotifyModel.NotifyType.answer) {
                    LogUtil.d("缓存通知答案的日期" + DateUtil.getDay(notifyModel.firstTime));
                    notifyCache.put(NotifyConst.ADAYNOTIFICATIONANSWERDATE, DateUtil.getDay(notifyModel.firstTime));
                }
                if (type == NotifyModel.NotifyType.normal) { //普通通知时数量加1
                    notifyCache.put(NotifyConst.ADAYNOTIFICATIONCOUNT, count + 1);
                }
                WordNotificationUtil.notifyByAlarmByReceiver(this, notifyModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every path, failures included, returns Service's default start result.
        return super.onStartCommand(intent, flags, startId);
    }
}
