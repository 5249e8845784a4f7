/*
 * Declares a Dagger Android injector for BluetoothService, with a nested factory interface that
 * creates such injectors.
 */
package app.di;

import dagger.android.AndroidInjector;
import tended.tended.bluetooth.BluetoothService;

public interface BluetoothServiceSubcomponent extends AndroidInjector<BluetoothService> {

  interface Builder extends AndroidInjector.Factory<BluetoothService> {}
}
