package app.account.viewmodels;

import app.account.ActivityRepository;
import app.activity.sos.SosController;

/**
 * Every get() creates a new ActivityListViewModel, which starts its subscription immediately.
 */
public final class ActivityListViewModelFactory implements e.b.d_2<ActivityListViewModel> {
    private final g.a.a_2<ActivityRepository> activityServiceProvider;
    private final g.a.a_2<SosController> activityRepoProvider;

    public ActivityListViewModelFactory(g.a.a_2<ActivityRepository> activityServiceProvider, g.a.a_2<SosController> activityRepoProvider) {
        this.activityServiceProvider = activityServiceProvider;
        this.activityRepoProvider = activityRepoProvider;
    }

    @Override
    public ActivityListViewModel get() {
        return newInstance(activityServiceProvider.get(), activityRepoProvider.get());
    }

    /**
     * Builds directly from ready dependencies, skipping the providers.
     */
    public static ActivityListViewModel newInstance(ActivityRepository activityService, SosController activityRepo) {
        return new ActivityListViewModel(activityService, activityRepo);
    }

    public static ActivityListViewModelFactory create(g.a.a_2<ActivityRepository> activityServiceProvider, g.a.a_2<SosController> activityRepoProvider) {
        return new ActivityListViewModelFactory(activityServiceProvider, activityRepoProvider);

    }
}
