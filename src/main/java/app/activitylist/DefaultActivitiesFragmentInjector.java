/*
 * Lets the injection code set DefaultActivitiesFragment's package-private view-model factory,
 * which onCreate needs to build the view model.
 */
package app.activitylist;

import androidx.lifecycle.ViewModelProvider;

/**
 * Dependency injector for {@link DefaultActivitiesFragment}
 */
public final class DefaultActivitiesFragmentInjector {

    public static void setViewModelFactory(
            DefaultActivitiesFragment defaultActivitiesFragment,
            ViewModelProvider.Factory mViewModelFactory) {
        defaultActivitiesFragment.viewModelFactory = mViewModelFactory;
    }
}
