/*
 * Dagger factory that builds ActivityListViewModel from two providers. Each get resolves both
 * providers and constructs a new ViewModel. The static newInstance serves callers that already
 * hold the dependencies, and create wraps the providers into a new factory.
 */
package app.account.viewmodels;

import app.account.ActivityRepository;
import app.activity.sos.SosController;

public final class ActivityListViewModelFactory implements dagger.internal.Factory<ActivityListViewModel> {
    private final javax.inject.Provider<ActivityRepository> activityServiceProvider;
    private final javax.inject.Provider<SosController> activityRepoProvider;

    public ActivityListViewModelFactory(javax.inject.Provider<ActivityRepository> activityServiceProvider, javax.inject.Provider<SosController> activityRepoProvider) {
        this.activityServiceProvider = activityServiceProvider;
        this.activityRepoProvider = activityRepoProvider;
    }

    @Override
    public ActivityListViewModel get() {
        // Argument order follows the constructor: the ActivityRepository first, then the
        // SosController.
        return newInstance(activityServiceProvider.get(), activityRepoProvider.get());
    }

    public static ActivityListViewModel newInstance(ActivityRepository activityService, SosController activityRepo) {
        return new ActivityListViewModel(activityService, activityRepo);
    }

    public static ActivityListViewModelFactory create(javax.inject.Provider<ActivityRepository> activityServiceProvider, javax.inject.Provider<SosController> activityRepoProvider) {
        return new ActivityListViewModelFactory(activityServiceProvider, activityRepoProvider);

    }
}
