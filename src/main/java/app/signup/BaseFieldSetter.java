/*
 * Injects a view model factory into a BaseSignupFragment; any other object fails the cast.
 */
package app.signup;

import androidx.lifecycle.ViewModelProvider;

public final class BaseFieldSetter {

    public static void setViewModelFactory(
            Object fragment,
            ViewModelProvider.Factory factory) {
        ((BaseSignupFragment) fragment).viewModelFactory = factory;
    }

}
