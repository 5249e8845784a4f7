/*
 * Sets the package-private factory field of ActivityImageFragment; this must happen before that
 * fragment's onCreate.
 */
package app.activity.create;

import androidx.lifecycle.ViewModelProvider;

public final class ImageFragmentInjector {

    public static void injectViewModelFactory(ActivityImageFragment f, ViewModelProvider.Factory viewModelFactory) {
        f.viewModelFactory = viewModelFactory;
    }

}
