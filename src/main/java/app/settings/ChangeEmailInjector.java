/*
 * Sets the view-model factory on a ChangeEmailFragment before its onAttach uses it.
 */
package app.settings;

import androidx.lifecycle.ViewModelProvider;

public final class ChangeEmailInjector {
	public static void inject(ChangeEmailFragment instance, ViewModelProvider.Factory viewModelFactory) {
		instance.viewModelFactory = viewModelFactory;
	}
}
