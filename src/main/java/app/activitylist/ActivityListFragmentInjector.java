/*
 * Lets the injection code set ActivityListFragment's package-private view-model factory, which
 * must happen before the fragment's onCreate.
 */
package app.activitylist;

import androidx.lifecycle.ViewModelProvider;

/**
 * Dependency injector for {@link ActivityListFragment}
 */
public final class ActivityListFragmentInjector {

    public static void setViewModelFactory(
            ActivityListFragment activityListFragment, ViewModelProvider.Factory mViewModelFactory) {
        activityListFragment.viewModelFactory = mViewModelFactory;
    }
}
