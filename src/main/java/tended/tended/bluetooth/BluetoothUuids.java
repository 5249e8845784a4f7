package tended.tended.bluetooth;

import java.util.UUID;

/**
 * The device's characteristics: those of GattUuids and the activity settings, in its own 0x30xx
 * range. Each setting is written once per activity start by BluetoothDeviceManager.
 */
public final class BluetoothUuids extends GattUuids {
    static final UUID sosTimeoutCharacteristic = UUID.fromString("00003010-0000-1000-8000-00805f9b34fb");
    static final UUID fallSeverityCharacteristic = UUID.fromString("00003011-0000-1000-8000-00805f9b34fb");
    static final UUID fallSensitivityCharacteristic = UUID.fromString("00003012-0000-1000-8000-00805f9b34fb");
    static final UUID moveDetectionCharacteristic = UUID.fromString("00003013-0000-1000-8000-00805f9b34fb");
    static final UUID noMoveTimeCharacteristic = UUID.fromString("00003014-0000-1000-8000-00805f9b34fb");
    static final UUID fallDetectionCharacteristic = UUID.fromString("00003015-0000-1000-8000-00805f9b34fb");
    static final UUID checkInFrequencyCharacteristic = UUID.fromString("00003016-0000-1000-8000-00805f9b34fb");
}
