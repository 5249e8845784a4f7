/*
 * Assigns the two injected BluetoothFragment fields from outside it; both must be set before
 * onStart and tryConnect use them.
 */
package app.home;

import app.activity.sos.PermissionChecker;

import tended.tended.bluetooth.BluetoothDeviceManager;

public final class BluetoothFragmentInjector {

    public static void setPrerequisiteChecker(
            BluetoothFragment instance,
            PermissionChecker prerequisiteChecker) {
        instance.prerequisiteChecker = prerequisiteChecker;
    }

    public static void setBluetoothConnector(
            BluetoothFragment instance,
            BluetoothDeviceManager bluetoothConnector) {
        instance.bluetoothConnector = bluetoothConnector;
    }

}
