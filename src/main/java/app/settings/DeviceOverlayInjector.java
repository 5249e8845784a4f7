/*
 * Sets the view-model factory on a DeviceOverlayFragment before its onCreateView uses it.
 */
package app.settings;

import androidx.lifecycle.ViewModelProvider;

public final class DeviceOverlayInjector {
	public static void inject(DeviceOverlayFragment instance, ViewModelProvider.Factory viewModelFactory) {
		instance.viewModelFactory = viewModelFactory;
	}
}
