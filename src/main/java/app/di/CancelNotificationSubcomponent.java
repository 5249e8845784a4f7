package app.di;

import e.a.b_2;
import tended.tended.bluetooth.CancelUpdateNotificationBroadcastReceiver;

/**
 * Binds CancelUpdateNotificationBroadcastReceiver; the nested Builder must use the same type.
 */
public interface CancelNotificationSubcomponent extends b_2<CancelUpdateNotificationBroadcastReceiver> {

  interface Builder extends b_2.a_2<CancelUpdateNotificationBroadcastReceiver> {}
}
