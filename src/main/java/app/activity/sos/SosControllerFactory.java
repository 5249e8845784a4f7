package app.activity.sos;

import android.content.Context;

import app.account.ActivityRepository;
import app.account.LiveAudioPreferences;
import app.location.SingleLocationProvider;

import tended.tended.bluetooth.BluetoothDeviceManager;

/**
 * Each get() resolves all six providers again and builds a new SosController. Every instance
 * therefore registers its own receiver and subscriptions in its constructor.
 */
public final class SosControllerFactory implements e.b.d_2<SosController> {
  private final g.a.a_2<ActivityRepository> repoProvider;

  private final g.a.a_2<BluetoothDeviceManager> bluetoothProvider;

  private final g.a.a_2<LiveAudioCallManager> callbacksProvider;

  private final g.a.a_2<Context> contextProvider;

  private final g.a.a_2<SingleLocationProvider> locationProvider;

  private final g.a.a_2<LiveAudioPreferences> connectionMonitorProvider;

  public SosControllerFactory(
      g.a.a_2<ActivityRepository> repoProvider,
      g.a.a_2<BluetoothDeviceManager> bluetoothProvider,
      g.a.a_2<LiveAudioCallManager> callbacksProvider,
      g.a.a_2<Context> contextProvider,
      g.a.a_2<SingleLocationProvider> locationProvider,
      g.a.a_2<LiveAudioPreferences> connectionMonitorProvider) {
    this.repoProvider = repoProvider;
    this.bluetoothProvider = bluetoothProvider;
    this.callbacksProvider = callbacksProvider;
    this.contextProvider = contextProvider;
    this.locationProvider = locationProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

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
   * Builds an instance from ready values without going through providers. The argument order must
   * match the SosController constructor.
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

  /**
   * Static equivalent of the constructor. The providers are stored but not resolved until get() is
   * called.
   */
  public static SosControllerFactory create(
      g.a.a_2<ActivityRepository> repoProvider,
      g.a.a_2<BluetoothDeviceManager> bluetoothProvider,
      g.a.a_2<LiveAudioCallManager> callbacksProvider,
      g.a.a_2<Context> contextProvider,
      g.a.a_2<SingleLocationProvider> locationProvider,
      g.a.a_2<LiveAudioPreferences> connectionMonitorProvider) {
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
