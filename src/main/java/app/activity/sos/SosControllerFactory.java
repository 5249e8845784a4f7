/*
 * Dagger factory that builds SosController from six javax.inject Providers, one for each
 * constructor argument. get() calls every provider again on each use and passes the results to
 * newInstance in the constructor's order. newInstance lets callers pass the dependencies directly,
 * and create is the static entry point that builds the factory itself.
 */
package app.activity.sos;

import android.content.Context;

import app.account.ActivityRepository;
import app.account.LiveAudioPreferences;
import app.location.SingleLocationProvider;

import tended.tended.bluetooth.BluetoothDeviceManager;

public final class SosControllerFactory implements dagger.internal.Factory<SosController> {
  /**
   * Providers are read only inside get(); this class caches none of their values.
   */
  private final javax.inject.Provider<ActivityRepository> repoProvider;

  private final javax.inject.Provider<BluetoothDeviceManager> bluetoothProvider;

  private final javax.inject.Provider<LiveAudioCallManager> callbacksProvider;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<SingleLocationProvider> locationProvider;

  private final javax.inject.Provider<LiveAudioPreferences> connectionMonitorProvider;

  public SosControllerFactory(
      javax.inject.Provider<ActivityRepository> repoProvider,
      javax.inject.Provider<BluetoothDeviceManager> bluetoothProvider,
      javax.inject.Provider<LiveAudioCallManager> callbacksProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<SingleLocationProvider> locationProvider,
      javax.inject.Provider<LiveAudioPreferences> connectionMonitorProvider) {
    this.repoProvider = repoProvider;
    this.bluetoothProvider = bluetoothProvider;
    this.callbacksProvider = callbacksProvider;
    this.contextProvider = contextProvider;
    this.locationProvider = locationProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

  /**
   * Each call builds a new controller. Its constructor registers two more broadcast receivers and
   * starts its own activity load.
   */
  @Override
  public SosController get() {
    return
        newInstance(
            repoProvider.get(),
            bluetoothProvider.get(),
            callbacksProvider.get(),
            contextProvider.get(),
            locationProvider.get(),
            connectionMonitorProvider.get());
  }

  /**
   * Arguments are passed in the SosController constructor's order, so the two lists must change
   * together.
   */
  public static SosController newInstance(
      ActivityRepository repo,
      BluetoothDeviceManager bluetooth,
      LiveAudioCallManager bluetoothCallbacks,
      Context context,
      SingleLocationProvider locationProvider,
      LiveAudioPreferences connectionMonitor) {
    return
        new SosController(
            repo,
            bluetooth,
            bluetoothCallbacks,
            context,
            locationProvider,
            connectionMonitor);
  }

  public static SosControllerFactory create(
      javax.inject.Provider<ActivityRepository> repoProvider,
      javax.inject.Provider<BluetoothDeviceManager> bluetoothProvider,
      javax.inject.Provider<LiveAudioCallManager> callbacksProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<SingleLocationProvider> locationProvider,
      javax.inject.Provider<LiveAudioPreferences> connectionMonitorProvider) {
    return
        new SosControllerFactory(
            repoProvider,
            bluetoothProvider,
            callbacksProvider,
            contextProvider,
            locationProvider,
            connectionMonitorProvider);
  }
}
