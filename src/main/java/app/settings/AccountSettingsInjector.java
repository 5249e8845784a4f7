/*
 * Sets the view-model factory on an AccountSettingsFragment before its onAttach uses it.
 */
package app.settings;

import androidx.lifecycle.ViewModelProvider;

public final class AccountSettingsInjector {
	public static void inject(AccountSettingsFragment instance, ViewModelProvider.Factory viewModelFactory) {
		instance.viewModelFactory = viewModelFactory;
	}
}
