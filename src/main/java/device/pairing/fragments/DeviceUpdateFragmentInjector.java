/*
 * Assigns the package-private viewModelFactory of DeviceUpdateFragment; it must run before the
 * fragment's onCreate builds its view model.
 */
package device.pairing.fragments;

import androidx.lifecycle.ViewModelProvider;

public final class DeviceUpdateFragmentInjector {
  public static void setViewModelFactory(DeviceUpdateFragment instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
