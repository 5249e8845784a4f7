/*
 * Dagger factory that builds a new BluetoothViewModel from the DfuUpdateManager provider on each
 * get call. Being in the same package lets it reach the view model's package-private constructor.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.DfuUpdateManager;
import dagger.internal.Factory;

public final class BluetoothViewModelFactory implements Factory<BluetoothViewModel> {
  private final Provider<DfuUpdateManager> service;

  public BluetoothViewModelFactory(Provider<DfuUpdateManager> service) {
    this.service = service;
  }

  public static BluetoothViewModel newInstance(DfuUpdateManager service) {
    return new BluetoothViewModel(service);
  }

  public static BluetoothViewModelFactory create(Provider<DfuUpdateManager> service) {
    return new BluetoothViewModelFactory(service);
  }

  @Override
  public BluetoothViewModel get() {
    return newInstance(service.get());
  }
}
