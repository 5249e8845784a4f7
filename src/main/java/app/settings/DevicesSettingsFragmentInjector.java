/*
 * Sets the package-private view model factory on a DevicesSettingsFragment; this must happen
 * before onCreate, where the factory is first used.
 */
package app.settings;

import androidx.lifecycle.ViewModelProvider;

public final class DevicesSettingsFragmentInjector {

    public static void injectViewModelFactory(DevicesSettingsFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
