/*
 * Holds one queued characteristic write: the characteristic UUID, the integer value and a length
 * number, all read back through the getters.
 */
package tended.tended.bluetooth;

import java.util.UUID;

public class CharacteristicWrite {

  private UUID uuid;
  private int value;
  private int length;

  /**
   * Default constructor.
   *
   * @param uuidToWrite
   *     - Bluetooth characteristic ID.
   * @param valueToWrite
   *     - value to write.
   */
  public CharacteristicWrite(UUID uuidToWrite, int valueToWrite, int resultLength) {
    // The shorter constructors chain down, supplying type 1 and then
    // BluetoothUuids.fitnessServiceUuid as defaults.
    this(uuidToWrite, valueToWrite, resultLength, 1);
  }

  public CharacteristicWrite(UUID uuidToWrite, int valueToWrite, int resultLength, int type) {
    this(uuidToWrite, valueToWrite, resultLength, type, BluetoothUuids.fitnessServiceUuid);
  }

  public CharacteristicWrite(UUID uuidToWrite, int valueToWrite, int resultLength, int type, UUID serviceUuid) {
    this.uuid = uuidToWrite;
    this.value = valueToWrite;
    this.length = resultLength;
  }

  public int getLength() {
    return length;
  }

  public UUID getUuid() {
    return uuid;
  }

  public int getValue() {
    return value;
  }
}
