package tended.tended.bluetooth;

/**
 * Exception returned in cases where Bluetooth operations fail to complete.
 */
class BluetoothException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it. It keeps the cause.
   */
  BluetoothException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
