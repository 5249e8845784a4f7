/*
 * Lets the injection code set ResetPasswordFragment's package-private view-model factory, which
 * onAttach uses.
 */
package app.login;

import androidx.lifecycle.ViewModelProvider;

/**
 * Dependency injector for {@link ResetPasswordFragment}
 */
public final class ResetPasswordFragmentInjector {

    public static void setViewModelFactory(
            ResetPasswordFragment resetPasswordFragment, ViewModelProvider.Factory mViewModelFactory) {
        resetPasswordFragment.viewModelFactory = mViewModelFactory;
    }
}
