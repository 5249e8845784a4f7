/*
 * Lets the injection code fill HomeWrapperFragment's package-private fields: the view-model
 * factory, which must be set before onCreate, and the SosController dependency.
 */
package app.home;

import androidx.lifecycle.ViewModelProvider;

import app.activity.sos.SosController;

/**
 * Dependency injector for {@link HomeWrapperFragment}
 */
public final class HomeWrapperFragmentInjector {

    public static void setViewModelFactory(
            HomeWrapperFragment homeWrapperFragment, ViewModelProvider.Factory mViewModelFactory) {
        homeWrapperFragment.viewModelFactory = mViewModelFactory;
    }

    public static void setDependency(
            HomeWrapperFragment homeWrapperFragment, SosController mDependency) {
        homeWrapperFragment.dependency = mDependency;
    }
}
