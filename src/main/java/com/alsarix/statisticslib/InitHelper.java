/*
 * A factory supplied by the host for notification builders; Statistics.init stores it.
 */
package com.alsarix.statisticslib;

import android.app.Notification;

public interface InitHelper {
    Notification.Builder getNotificationBuilder(String title, String content);

}
