/*
 * Sets the package-private view model factory on a ChangePasswordFragment; this must happen before
 * onAttach, where the factory is first used.
 */
package app.settings;

import androidx.lifecycle.ViewModelProvider;

public final class ChangePasswordFragmentInjector {

    public static void injectViewModelFactory(ChangePasswordFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
