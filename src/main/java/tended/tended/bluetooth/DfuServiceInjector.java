package tended.tended.bluetooth;

import app.account.DfuUpdateManager;

import com.polidea.rxandroidble2.RxBleClient;

public final class DfuServiceInjector {
  /**
   * Overwrites the service's repository field with the given provider, with no null check.
   */
  public static void injectDfuListener(DfuService dfuService, DfuUpdateManager locationProvider) {
    dfuService.repository = locationProvider;
  }

  /**
   * Hands the app's BLE client to the update service, which sends the firmware over it.
   */
  public static void injectBleClient(DfuService dfuService, RxBleClient bleClient) {
    dfuService.setBleClient(bleClient);
  }
}
