package app.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import e.b.d_2;
import g.a.a_2;

/**
 * Supplies the device BluetoothAdapter from ServiceModule using the provided context.
 */
public final class BluetoothAdapterFactory implements d_2<BluetoothAdapter> {
  private final ServiceModule module;

  private final a_2<Context> contextProvider;

  public BluetoothAdapterFactory(ServiceModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothAdapter get() {
    return provideBluetoothAdapter(module, contextProvider.get());
  }

  public static BluetoothAdapter provideBluetoothAdapter(ServiceModule module, Context contextProvider) {
    // Unlike the other factories, the result is returned unchecked, so get() may return null on
    // devices without Bluetooth.
    return module.provideBluetoothAdapter(contextProvider);
  }

  public static BluetoothAdapterFactory create(ServiceModule module, a_2<Context> contextProvider) {
    return new BluetoothAdapterFactory(module, contextProvider);
  }
}
