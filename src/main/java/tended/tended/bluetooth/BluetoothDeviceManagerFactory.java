/*
 * Builds BluetoothDeviceManager instances for dependency injection from four providers: a Context,
 * a BluetoothAdapter, a ReadingRepository and an RxBleClient. get() pulls a fresh value from every
 * provider and passes them to create(), which calls the manager's constructor. Each call therefore
 * yields a new manager, and that manager binds to BluetoothService at once.
 */
package tended.tended.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.account.ReadingRepository;

import com.polidea.rxandroidble2.RxBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothDeviceManagerFactory implements Factory<BluetoothDeviceManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> adapterProvider;

  private final Provider<ReadingRepository> cacheProvider;

  private final Provider<RxBleClient> sessionProvider;

  public BluetoothDeviceManagerFactory(Provider<Context> contextProvider,
                                       Provider<BluetoothAdapter> adapterProvider,
                                       Provider<ReadingRepository> cacheProvider, Provider<RxBleClient> sessionProvider) {

    this.contextProvider = contextProvider;
    this.adapterProvider = adapterProvider;
    this.cacheProvider = cacheProvider;
    this.sessionProvider = sessionProvider;
  }

  /**
   * Usable without providers, but the constructor binds to BluetoothService, so every call starts
   * a bind.
   */
  public static BluetoothDeviceManager create(Context context, BluetoothAdapter adapter,
                                              ReadingRepository cache, RxBleClient session) {
    return new BluetoothDeviceManager(context, adapter, cache,
        session);
  }

  public static BluetoothDeviceManagerFactory createWithProviders(Provider<Context> contextProvider,
                                                                  Provider<BluetoothAdapter> adapterProvider,
                                                                  Provider<ReadingRepository> cacheProvider,
                                                                  Provider<RxBleClient> sessionProvider) {
    return new BluetoothDeviceManagerFactory(contextProvider, adapterProvider, cacheProvider,
        sessionProvider);
  }

  /**
   * Nothing is cached here: every call constructs and binds another manager, so any
   * single-instance rule must come from whatever wraps this factory.
   */
  @Override
  public BluetoothDeviceManager get() {
    return create(contextProvider.get(), adapterProvider.get(), cacheProvider.get(),
        sessionProvider.get());
  }
}
