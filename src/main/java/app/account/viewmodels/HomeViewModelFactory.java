/*
 * Dagger factory that builds a new HomeViewModel on each get call from four providers: the
 * activity repository, the profile repository, a Context and the SosController. The static create
 * builds the factory, and newInstance builds the view model from ready dependencies.
 */
package app.account.viewmodels;

import android.content.Context;

import javax.inject.Provider;

import app.account.ActivityRepository;
import app.account.UserProfileRepository;
import app.activity.sos.SosController;
import dagger.internal.Factory;

public final class HomeViewModelFactory implements Factory<HomeViewModel> {
  private final Provider<ActivityRepository> activityRepository;
  private final Provider<UserProfileRepository> userProfileRepository;
  /**
   * The Context reaches the view model only for duration formatting.
   */
  private final Provider<Context> context;
  private final Provider<SosController> sessionHelper;

  public HomeViewModelFactory(
      Provider<ActivityRepository> activityRepository,
      Provider<UserProfileRepository> userProfileRepository,
      Provider<Context> context,
      Provider<SosController> sessionHelper) {
    this.activityRepository = activityRepository;
    this.userProfileRepository = userProfileRepository;
    this.context = context;
    this.sessionHelper = sessionHelper;
  }

  public static HomeViewModel newInstance(ActivityRepository service, UserProfileRepository repository, Context context, SosController sessionHelper) {
    return new HomeViewModel(service, repository, context, sessionHelper);
  }

  public static HomeViewModelFactory create(Provider<ActivityRepository> activityRepository, Provider<UserProfileRepository> userProfileRepository, Provider<Context> context, Provider<SosController> sessionHelper) {
    return new HomeViewModelFactory(activityRepository, userProfileRepository, context, sessionHelper);
  }

  @Override
  public HomeViewModel get() {
    // Each call pulls all four dependencies and returns a new view model.
    return newInstance(activityRepository.get(), userProfileRepository.get(), context.get(), sessionHelper.get());
  }
}
