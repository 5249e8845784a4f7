/*
 * Sets BluetoothService's dependency fields after the service object exists, with one static plain
 * assignment per field, so each must run before the service reads that field. Method names do not
 * always match what is stored: injectConnectionState stores a SosController,
 * injectCharacteristicCache a LiveAudioCallManager, and injectDataProcessor a
 * SingleLocationProvider.
 */
package tended.tended.bluetooth;

import app.account.ReadingRepository;
import app.location.SingleLocationProvider;
import app.activity.sos.ActivitySyncPresenter;
import app.activity.sos.LiveAudioCallManager;
import app.activity.sos.SosController;

import com.polidea.rxandroidble2.RxBleClient;

import app.account.DfuUpdateManager;

public final class BluetoothServiceInjector {
  public static void injectSession(BluetoothService bluetoothService, RxBleClient session) {
    bluetoothService.deviceFactory = session;
  }

  /**
   * The helper arrives typed as Object and is cast here, so passing anything other than a
   * NotificationHelper throws ClassCastException at this point rather than at a later use.
   */
  public static void injectNotificationHelper(BluetoothService bluetoothService, Object notificationHelper) {
    bluetoothService.notifications = (NotificationHelper) notificationHelper;
  }

  public static void injectConnectionState(BluetoothService bluetoothService, SosController updateController) {
    bluetoothService.updateController = updateController;
  }

  public static void injectCharacteristicWriter(BluetoothService bluetoothService, ActivitySyncPresenter characteristicWriter) {
    bluetoothService.characteristicWriter = characteristicWriter;
  }

  public static void injectCharacteristicCache(BluetoothService bluetoothService, LiveAudioCallManager scanner) {
    bluetoothService.scanner = scanner;
  }

  public static void injectDeviceCache(BluetoothService bluetoothService, ReadingRepository dataStore) {
    bluetoothService.dataStore = dataStore;
  }

  public static void injectDfuListener(BluetoothService bluetoothService, DfuUpdateManager repository) {
    bluetoothService.repository = repository;
  }

  public static void injectDataProcessor(BluetoothService bluetoothService, SingleLocationProvider dataProcessor) {
    bluetoothService.dataProcessor = dataProcessor;
  }
}
