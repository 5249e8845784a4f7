/*
 * Casts the Object argument to NotificationHelper and assigns it to the receiver's field; a wrong
 * type throws ClassCastException.
 */
package tended.tended.bluetooth;

public final class ReceiverInjector {
  public static void injectNotificationHelper(CancelUpdateNotificationBroadcastReceiver receiver,
                                              Object notificationHelper) {
    receiver.notificationHelper = (NotificationHelper) notificationHelper;
  }
}
