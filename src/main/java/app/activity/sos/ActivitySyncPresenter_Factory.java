/*
 * Builds ActivitySyncPresenter instances for Dagger from three providers. get() asks each provider
 * for a value on every call and passes the three values to newInstance, which calls the
 * package-private constructor. create wraps the providers in a new factory.
 */
package app.activity.sos;

import app.account.ActivityRepository;
import tended.tended.bluetooth.BluetoothDeviceManager;

public final class ActivitySyncPresenter_Factory implements dagger.internal.Factory<ActivitySyncPresenter> {
  private final javax.inject.Provider<SosController> activityStoreProvider;

  /**
   * Although named for settings, this provider supplies the ActivityRepository that the
   * constructor takes as its preferences argument.
   */
  private final javax.inject.Provider<ActivityRepository> settingsProvider;

  private final javax.inject.Provider<BluetoothDeviceManager> bluetoothProvider;

  public ActivitySyncPresenter_Factory(
      javax.inject.Provider<SosController> activityStoreProvider,
      javax.inject.Provider<ActivityRepository> settingsProvider,
      javax.inject.Provider<BluetoothDeviceManager> bluetoothProvider) {
    this.activityStoreProvider = activityStoreProvider;
    this.settingsProvider = settingsProvider;
    this.bluetoothProvider = bluetoothProvider;
  }

  @Override
  public ActivitySyncPresenter get() {
    // Each call fetches from all three providers, so whether presenters share dependencies depends
    // on how those providers are scoped.
    return newInstance(activityStoreProvider.get(), settingsProvider.get(), bluetoothProvider.get());
  }

  public static ActivitySyncPresenter newInstance(
      SosController activityStore,
      ActivityRepository preferences,
      BluetoothDeviceManager bluetoothConnection) {
    return new ActivitySyncPresenter(activityStore, preferences, bluetoothConnection);
  }

  public static ActivitySyncPresenter_Factory create(
      javax.inject.Provider<SosController> activityStoreProvider,
      javax.inject.Provider<ActivityRepository> settingsProvider,
      javax.inject.Provider<BluetoothDeviceManager> bluetoothProvider) {
    return new ActivitySyncPresenter_Factory(
        activityStoreProvider, settingsProvider, bluetoothProvider);
  }
}
