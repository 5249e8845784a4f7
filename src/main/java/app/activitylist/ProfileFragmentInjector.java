/*
 * Sets the view-model factory on a ProfileFragment; it must run before that fragment's onAttach.
 */
package app.activitylist;

import androidx.lifecycle.ViewModelProvider;

public final class ProfileFragmentInjector {
	public static void inject(ProfileFragment instance, ViewModelProvider.Factory viewModelFactory) {
		instance.viewModelFactory = viewModelFactory;
	}
}
