/*
 * Dagger factory that, on every get(), resolves a UserProfileRepository and a HealthRepository
 * from its providers and builds a new ProfileViewModel through newInstance; create is the static
 * way to obtain the factory itself.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.HealthRepository;
import app.account.UserProfileRepository;
import dagger.internal.Factory;

public final class ProfileViewModelFactory implements Factory<ProfileViewModel> {
  private final Provider<UserProfileRepository> profileRepositoryProvider;

  private final Provider<HealthRepository> contactRepositoryProvider;

  public ProfileViewModelFactory(
      Provider<UserProfileRepository> profileRepositoryProvider,
      Provider<HealthRepository> contactRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Each new view model subscribes to both repositories in its constructor, so every get()
    // starts two new streams.
    return newInstance(profileRepositoryProvider.get(), contactRepositoryProvider.get());
  }

  public static ProfileViewModelFactory create(
      Provider<UserProfileRepository> profileRepositoryProvider,
      Provider<HealthRepository> contactRepositoryProvider) {
    return new ProfileViewModelFactory(profileRepositoryProvider, contactRepositoryProvider);
  }

  /** Proxies {@link ProfileViewModel#ProfileViewModel(UserProfileRepository, HealthRepository)}. */
  public static ProfileViewModel newInstance(
      UserProfileRepository profileRepository, HealthRepository contactRepository) {
    // No caching: each call constructs a distinct instance.
    return new ProfileViewModel(profileRepository, contactRepository);
  }
}
