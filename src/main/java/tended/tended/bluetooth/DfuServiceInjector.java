/*
 * Stores a DfuUpdateManager in the given DfuService's repository field; no other dependency is
 * set.
 */
package tended.tended.bluetooth;

import app.account.DfuUpdateManager;

public final class DfuServiceInjector {
  public static void injectDfuListener(DfuService dfuService, DfuUpdateManager locationProvider) {
    dfuService.repository = locationProvider;
  }
}
