package tended.tended.bluetooth;

import app.location.SingleLocationProvider;

public final class DfuServiceInjector {
  /**
   * Overwrites the service's repository field with the given provider, with no null check.
   */
  public static void injectDfuListener(DfuService dfuService, SingleLocationProvider locationProvider) {
    dfuService.repository = locationProvider;
  }
}
