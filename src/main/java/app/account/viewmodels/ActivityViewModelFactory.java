/*
 * Builds ActivityViewModel instances for Dagger: get() pulls an ActivityRepository from the
 * provider on each call and passes it through newInstance, so every get() yields a new view model.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.ActivityRepository;
import dagger.internal.Factory;

public final class ActivityViewModelFactory implements Factory<ActivityViewModel> {
  private final Provider<ActivityRepository> activitySelectionProvider;

  public ActivityViewModelFactory(Provider<ActivityRepository> activitySelectionProvider) {
    this.activitySelectionProvider = activitySelectionProvider;
  }

  @Override
  public ActivityViewModel get() {
    // The provider is only stored by the constructor and is consulted here, so the repository is
    // resolved per call.
    return newInstance(activitySelectionProvider.get());
  }

  public static ActivityViewModelFactory create(
      Provider<ActivityRepository> activitySelectionProvider) {
    return new ActivityViewModelFactory(activitySelectionProvider);
  }

  /** Proxies {@link ActivityViewModel#ActivityViewModel(ActivityRepository)}. */
  public static ActivityViewModel newInstance(ActivityRepository activityRepository) {
    return new ActivityViewModel(activityRepository);
  }
}
