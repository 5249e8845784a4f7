/*
 * Posts and cancels the Bluetooth service's notifications on two channels: a low-importance one
 * for the ongoing service notification and a max-importance one for disconnect and update alerts.
 * Each kind of notification has its own fixed id, so showing it again replaces the earlier copy,
 * and the matching cancel method removes it. The ongoing notification is gated twice. Nothing is
 * posted until setNotificationsEnabled(true) is called, and once hideServiceNotification() runs,
 * later show calls on the same instance post nothing, because the suppressed flag is never
 * cleared. All builders share a title, big-text style, small icon and brand colour.
 */
package tended.tended.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import tended.tended.R;
import tended.tended.activities.MasterActivity;
import tended.tended.activities.PairFlowActivity;

public class NotificationHelper {
  private Context context;
  private NotificationManager notificationManager;
  private boolean notificationsEnabled = false;
  private boolean notificationsSuppressed = false;

  NotificationHelper(Context context) {
    this.context = context;
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from API 26 on; older releases ignore the channel id given to the
    // builders and use the priority set on each notification instead.
    if (Build.VERSION.SDK_INT >= 26) {
      app.activity.sos.NotificationHelper.createChannel(R.string.bluetooth_notification_channel_name,
                                         R.string.bluetooth_notification_channel_description,
                                         NotificationManager.IMPORTANCE_LOW, "tended_bluetooth_service", false, this.context);
      app.activity.sos.NotificationHelper.createChannel(R.string.bluetooth_notification_channel_name,
                                         R.string.bluetooth_notification_channel_description,
                                         NotificationManager.IMPORTANCE_MAX, "tended_bluetooth_high", true, this.context);
    }
  }

  private NotificationCompat.Builder createBuilder(CharSequence title, CharSequence text, String channelId) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
    builder.setContentTitle(title);
    builder.setContentText(text);
    // Big-text style lets text longer than one line expand instead of being cut off.
    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    style.bigText(text);
    builder.setStyle(style);
    builder.setSmallIcon(R.drawable.ic_logo_white);
    builder.setColor(context.getResources().getColor(R.color.tended_blue));
    return builder;
  }

  private NotificationCompat.Builder createTitledBuilder(CharSequence text, String channelId) {
    CharSequence title = context.getText(R.string.bluetooth_notification_title);
    return createBuilder(title, text, channelId);
  }

  /**
   * Synchronized so that posting and suppressing cannot interleave. A null notification means
   * hide: it sets the suppressed flag and cancels id 475457, the id every service notification is
   * posted under.
   */
  private synchronized void updateServiceNotification(Notification notification) {
    if (notification != null) {
      if (!notificationsSuppressed) {
        notificationManager.notify(475457, notification);
      }
    } else {
      notificationsSuppressed = true;
      notificationManager.cancel(475457);
    }
  }

  /**
   * contentText is a string resource id, and contentTextArgs fill its format placeholders through
   * Context.getString.
   */
  Notification buildServiceNotification(int contentText, Object... contentTextArgs) {
    Intent resultIntent = new Intent(context, MasterActivity.class);

    // The task stack puts MasterActivity's declared parents below it, so Back from the opened
    // screen follows that hierarchy instead of leaving the app.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

    stackBuilder.addParentStack(MasterActivity.class);
    stackBuilder.addNextIntent(resultIntent);

    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    // The Disconnect action asks BluetoothService to leave the foreground.
    Intent stopForegroundIntent = new Intent(context, BluetoothService.class);
    stopForegroundIntent.setAction("tended.tended.action.stop_foreground");

    // When Disconnect is tapped, getService delivers the stop_foreground action to
    // BluetoothService as a start command.
    NotificationCompat.Action stopForegroundAction =
        new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, context.getText(R.string.disconnect),
                                  PendingIntent.getService(context, 0, stopForegroundIntent,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT))
            .build();

    NotificationCompat.Builder builder =
        createTitledBuilder(context.getString(contentText, contentTextArgs), "tended_bluetooth_service");

    builder.setContentIntent(resultPendingIntent);
    builder.addAction(stopForegroundAction);
    // A value of -1 is PRIORITY_LOW, which matches the low-importance channel on devices before
    // API 26.
    builder.setPriority(-1);
    builder.setShowWhen(false);

    return builder.build();
  }

  void cancelDisconnectedActivityNotification() {
    notificationManager.cancel(35);
  }

  /**
   * Posted under id 33, separate from the activity alert at id 35, so the two can show side by
   * side; priority 2 is PRIORITY_MAX.
   */
  void showDisconnectedNotification(int contentText) {
    NotificationCompat.Builder builder =
        createTitledBuilder(context.getString(contentText), "tended_bluetooth_high");

    // Replaces the shared title that createTitledBuilder set.
    builder.setContentTitle(context.getString(R.string.device_disconnected_notification));
    builder.setPriority(2);
    notificationManager.notify(33, builder.build());
  }

  void setNotificationsEnabled(boolean enabled) {
    this.notificationsEnabled = enabled;
  }

  void hideServiceNotification() {
    updateServiceNotification(null);
  }

  void showServiceNotification(int notificationText, Object... contentTextArgs) {
    if (notificationsEnabled) {
      Notification builder = buildServiceNotification(notificationText, contentTextArgs);
      updateServiceNotification(builder);
    }
  }

  /**
   * Removes the update alert posted under id 34.
   */
  void cancelUpdateNotification() {
    notificationManager.cancel(34);
  }

  void showDisconnectedActivityNotification() {
    Intent resultIntent = new Intent(context, MasterActivity.class);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addParentStack(MasterActivity.class);
    stackBuilder.addNextIntent(resultIntent);

    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder builder = createTitledBuilder(
        context.getString(R.string.device_disconnected_activity_notification), "tended_bluetooth_high");

    builder.setContentTitle(context.getString(R.string.device_disconnected));
    builder.setContentIntent(resultPendingIntent);

    builder.setPriority(2);
    notificationManager.notify(35, builder.build());
  }

  /**
   * Adds two actions: Update now opens PairFlowActivity with skip_to_dfu set, and Later broadcasts
   * to CancelUpdateNotificationBroadcastReceiver. Both pending intents use request code 0, but one
   * is an activity intent and the other a broadcast, so neither overwrites the other.
   */
  void showUpdateAvailableNotification() {
    Intent resultIntent = new Intent(context, PairFlowActivity.class);
    resultIntent.putExtra("tended.tended.skip_to_dfu", true);
    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent cancelIntent = new Intent(context, CancelUpdateNotificationBroadcastReceiver.class);
    PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    NotificationCompat.Builder builder =
        createBuilder(context.getString(R.string.update_available), context.getString(R.string.update_available_device),
                                   "tended_bluetooth_high");

    builder.addAction(0, context.getString(R.string.update_now), resultPendingIntent);
    builder.addAction(0, context.getString(R.string.update_later), cancelPendingIntent);

    Notification notification;

    notification = builder.build();

    notificationManager.notify(34, notification);
  }
}
