/*
 * Assigns the package-private connectionManager field of DeviceConnectFragment; it must run before
 * the step is shown or hidden.
 */
package device.pairing.fragments;

import tended.tended.bluetooth.BluetoothDeviceManager;

public final class DeviceConnectFragmentInjector {
  public static void setConnectionManager(DeviceConnectFragment instance,
      BluetoothDeviceManager connectionManager) {
    instance.connectionManager = connectionManager;
  }
}
