/*
 * Supplies a BluetoothAdapter by resolving the Context provider on each get() and passing that
 * context to ServiceModule.provideBluetoothAdapter.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public BluetoothAdapterFactory(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothAdapter get() {
    return provideBluetoothAdapter(module, contextProvider.get());
  }

  /**
   * Unlike the other factories here, this one has no null check. When the system Bluetooth service
   * is missing, the module returns null and that null reaches the caller.
   */
  public static BluetoothAdapter provideBluetoothAdapter(ServiceModule module, Context contextProvider) {
    return module.provideBluetoothAdapter(contextProvider);
  }

  public static BluetoothAdapterFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new BluetoothAdapterFactory(module, contextProvider);
  }
}
