package app.activity.sos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import tended.tended.R;

public final class NotificationHelper {

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Needs API 26 because of NotificationChannel, so callers must check the version first. Only
     * false changes badging; true leaves the channel default.
     */
    public static void createChannel(int nameResource,
                                     int descriptionResource,
                                     int importance,
                                     String channelId,
                                     boolean enableBadging,
                                     Context context) {
        NotificationManager notificationManager = getNotificationManager(context);

        if (notificationManager == null) {
            return;
        }

        String channelName = context.getString(nameResource);
        String channelDescription = context.getString(descriptionResource);

        NotificationChannel notificationChannel = new NotificationChannel(channelId,
            channelName, importance);
        notificationChannel.setDescription(channelDescription);

        if (!enableBadging) {
            notificationChannel.setShowBadge(false);
        }

        // For an existing channel ID, only the name and description can change after creation.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void showNotification(Notification notification, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(R.string.general_notification_channel_name,
                R.string.general_notification_channel_description,
                NotificationManager.IMPORTANCE_HIGH,
                "tended_general_notifications", true, context);
        }

        // The fixed ID 36 makes each notification shown here replace the previous one.
        getNotificationManager(context).notify(36, notification);
    }
}
