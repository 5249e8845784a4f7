package app.signup;

import androidx.lifecycle.ViewModelProvider;

/**
 * Передает фабрику {@link ViewModelProvider.Factory} в {@link SignupBasicDetailsFragment}.
 *
 * @see SignupBasicDetailsFragment#viewModelFactory
 */
public final class SignupBasicDetailsBinder {

    /**
     * This must run before onCreateView, which reads the factory to build the EmailViewModel.
     */
    public static void injectViewModelFactory(final SignupBasicDetailsFragment frag,
                                              final ViewModelProvider.Factory factory) {
        frag.viewModelFactory = factory;
    }
}
