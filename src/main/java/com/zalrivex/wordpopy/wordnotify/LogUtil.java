/*
 * Sends log lines to Android's Log only when a fotoadlog directory exists in public external
 * storage; this is checked once and kept for the process. Each line is tagged with the simple
 * class name, method and line of the code that called d, e, i or w, and suffixed with the thread
 * name.
 */
package com.zalrivex.wordpopy.wordnotify;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * log打印工具类
 *
 */
public class LogUtil {

    /**
     * 是否开启日志输出（外部存储存在 fotoadlog 目录时开启）
     */
    private static Boolean isExtLogEnable;

    public static String tagPrefix = "word_crush";

    public static void d(Object msg) {
        logger("d", msg);
    }

    public static void e(Object msg) {
        logger("e", msg);
    }

    public static void i(Object msg) {
        logger("i", msg);
    }

    public static void w(Object msg) {
        logger("w", msg);
    }

    /**
     * 打印通用方法
     */
    private static void logger(String level, Object msg) {
        if (!isExtLogEnable()) return;
        String threadName = Thread.currentThread().getName();
        // For example, "start" logged on the main thread becomes "start-main".
        String logmsg = msg + "-" + threadName;
        String tag = getTag(getCallerStackTraceElement());
        switch (level) {
            case "i":
                Log.i(tag, logmsg);
                break;
            case "d":
                Log.d(tag, logmsg);
                break;
            case "e":
                Log.e(tag, logmsg);
                break;
            case "w":
                Log.w(tag, logmsg);
                break;
            default:
                break;
        }
    }

    private static String getTag(StackTraceElement stack) {
        String tag = stack.getClassName();
        tag = tag.substring(tag.lastIndexOf(".") + 1) + "." + stack.getMethodName() + "(Line:" + stack.getLineNumber() + ")";
        return !TextUtils.isEmpty(tagPrefix) ? tagPrefix + ":" + tag : tag;
    }

    private static StackTraceElement getCallerStackTraceElement() {
        // Index 5 depends on the exact call depth through a public level method and logger;
        // another wrapper layer would tag the wrong frame.
        return Thread.currentThread().getStackTrace()[5];
    }

    /**
     * 是否开启日志输出
     */
    private static boolean isExtLogEnable() {
        // Null means not yet checked; any Throwable turns logging off for the process.
        if (isExtLogEnable == null) {
            try {
                File path = Environment.getExternalStoragePublicDirectory("fotoadlog");
                isExtLogEnable = path.exists();
            } catch (Throwable e) {
                e.printStackTrace();
                isExtLogEnable = false;
            }
        }
        return isExtLogEnable;
    }
}
