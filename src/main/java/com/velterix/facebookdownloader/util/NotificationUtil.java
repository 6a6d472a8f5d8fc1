/*
 * Creates the low-importance notification channel with id "FBVideoGet" and user-visible name
 * "FBDownloader", and returns the system NotificationManager. Channels exist only from Android 8.0
 * (API 26), so on older versions createChannel does nothing. Calling it again with the same id is
 * allowed by the platform.
 */
package com.velterix.facebookdownloader.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtil {
    public static String channelId = "FBVideoGet";
    private static String channelName = "FBDownloader";

    public static void createChannel(Context context) {
        NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
