/*
 * Holds the service and characteristic UUIDs the Bluetooth code uses, each a 16-bit short value
 * written into the Bluetooth base UUID ending 0000-1000-8000-00805f9b34fb. The public ones are
 * visible outside the package and the rest only within it.
 */
package tended.tended.bluetooth;

import java.util.UUID;

public class GattUuids {
    /**
     * UUID.fromString reads hex digits without regard to case, so mixed-case strings such as
     * 0000300D and 0000300a still compare equal to UUIDs built from either case.
     */
    static final UUID fitnessServiceUuid = UUID.fromString("00001826-0000-1000-8000-00805f9b34fb");
    static final UUID legacyServiceUuid = UUID.fromString("0000300c-0000-1000-8000-00805f9b34fb");
    public static final UUID dataService = UUID.fromString("00003001-0000-1000-8000-00805f9b34fb");
    public static final UUID dataCharacteristic = UUID.fromString("0000300D-0000-1000-8000-00805f9b34fb");
    static final UUID updateFlagCharacteristic = UUID.fromString("0000300a-0000-1000-8000-00805f9b34fb");
    public static final UUID controlCharacteristic = UUID.fromString("00003002-0000-1000-8000-00805f9b34fb");
    public static final UUID statusCharacteristic = UUID.fromString("00003003-0000-1000-8000-00805f9b34fb");
    public static final UUID settingsCharacteristic = UUID.fromString("00003004-0000-1000-8000-00805f9b34fb");
    static final UUID settingsService = UUID.fromString("00003005-0000-1000-8000-00805f9b34fb");
    static final UUID configCharacteristic = UUID.fromString("00003007-0000-1000-8000-00805f9b34fb");
    static final UUID currentTimeService = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    static final UUID currentTimeCharacteristic = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");
    static final UUID localTimeCharacteristic = UUID.fromString("00002A0F-0000-1000-8000-00805f9b34fb");
    static final UUID batteryLevelCharacteristic = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    public static final UUID updateServiceUuid = UUID.fromString("0000300E-0000-1000-8000-00805f9b34fb");
    static final UUID hardwareRevisionCharacteristic = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    static final UUID firmwareRevisionCharacteristic = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
}
