package app.activity.create;

import androidx.lifecycle.ViewModelProvider;

/**
 * Must run before onCreateView, which passes this factory to ViewModelProviders.
 */
public final class ReviewFragmentBinder {
    // Sets the injected view model factory on the fragment
    public static void injectViewModelFactory(ActivityReviewFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
