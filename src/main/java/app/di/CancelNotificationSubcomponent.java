/*
 * Declares a Dagger Android injector for CancelUpdateNotificationBroadcastReceiver, with a nested
 * factory interface that creates such injectors.
 */
package app.di;

import dagger.android.AndroidInjector;
import tended.tended.bluetooth.CancelUpdateNotificationBroadcastReceiver;

public interface CancelNotificationSubcomponent extends AndroidInjector<CancelUpdateNotificationBroadcastReceiver> {

  interface Builder extends AndroidInjector.Factory<CancelUpdateNotificationBroadcastReceiver> {}
}
