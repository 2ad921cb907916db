package com.zalrivex.wordpopy.wordnotify;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * The local calendar day of the time, as yyyy-MM-dd.
     */
    public static String getDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static boolean isSameDay(long first, long second) {
        return getDay(first).equals(getDay(second));
    }
}
