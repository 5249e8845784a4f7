package app.di;

import e.a.b_2;
import tended.tended.bluetooth.BluetoothService;

/**
 * Binds BluetoothService; the nested Builder must use the same type.
 */
public interface BluetoothServiceSubcomponent extends b_2<BluetoothService> {

  interface Builder extends b_2.a_2<BluetoothService> {}
}
