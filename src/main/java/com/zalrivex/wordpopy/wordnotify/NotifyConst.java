/*
 * Holds the names shared by the notification code: the SharedPreferences file name, the keys for
 * the pending and sent models, the daily normal count and answer date, and the alarm Intent
 * action.
 */
package com.zalrivex.wordpopy.wordnotify;

public class NotifyConst {
    /**
     * 通知序列化对应的对象的key
     */
    public static final String NOTIFYMODELCACHE = "NOTIFYMODELCACHE";
    /**
     * 当前待发送的通知缓存
     */
    public static final String CURRENT_NOTIFYMODELCACHE = "CURRENT_NOTIFYMODELCACHE";
    /**
     * 通知缓存相关sp文件
     */
    public static final String FOTO_WORD_NOTIFICATION = "FOTO_WORD_NOTIFICATION";
    // 当天已发送的普通通知数量
    public static final String ADAYNOTIFICATIONCOUNT = "ADAYNOTIFICATIONCOUNT";
    // 已发送答案通知的日期
    public static final String ADAYNOTIFICATIONANSWERDATE = "ADAYNOTIFICATIONANSWERDATE";
    /**闹钟定时Action*/
    public static final String FOTO_ENGLISH_TIMER_ACTION = "FOTO_ENGLISH_TIMER_ACTION";
}
