/*
 * Sets the package-private view model factory on a SettingsViewPagerFragment; this must happen
 * before onCreate, where the factory is first used.
 */
package app.settings;

import androidx.lifecycle.ViewModelProvider;

public final class SettingsViewPagerFragmentInjector {

    public static void injectViewModelFactory(SettingsViewPagerFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
