/*
 * Assigns the given BluetoothDeviceManager to a DeviceDisconnectedActivity's bluetoothConnection
 * field, so the activity receives it from outside.
 */
package tended.tended.activities;

import tended.tended.bluetooth.BluetoothDeviceManager;

public final class DeviceDisconnectedActivityInjector {

  public static void inject(
      final DeviceDisconnectedActivity instance, final BluetoothDeviceManager bluetoothConnection) {
    instance.bluetoothConnection = bluetoothConnection;
  }
}
