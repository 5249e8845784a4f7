/*
 * Dagger factory that stores four providers and, on each get(), resolves one of each and
 * constructs a new MembershipViewModel through newInstance. Nothing is resolved at construction;
 * the providers are called only inside get(). Each new view model starts its three repository
 * streams in its constructor, so calling get() has that side effect.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.ContactRepository;
import app.account.HealthRepository;
import app.account.UserProfileRepository;
import app.activity.sos.ServiceController;
import dagger.internal.Factory;

public final class MembershipViewModelFactory implements Factory<MembershipViewModel> {
  private final Provider<UserProfileRepository> profileRepositoryProvider;

  private final Provider<HealthRepository> contactRepositoryProvider;

  private final Provider<ContactRepository> membershipRepositoryProvider;

  private final Provider<ServiceController> authStateProvider;

  public MembershipViewModelFactory(
      Provider<UserProfileRepository> profileRepositoryProvider,
      Provider<HealthRepository> contactRepositoryProvider,
      Provider<ContactRepository> membershipRepositoryProvider,
      Provider<ServiceController> authStateProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.membershipRepositoryProvider = membershipRepositoryProvider;
    this.authStateProvider = authStateProvider;
  }

  @Override
  public MembershipViewModel get() {
    // Order follows the constructor: profile repository, health repository, contact repository,
    // then ServiceController; the HealthRepository goes into the parameter named
    // contactRepository.
    return newInstance(
        profileRepositoryProvider.get(),
        contactRepositoryProvider.get(),
        membershipRepositoryProvider.get(),
        authStateProvider.get());
  }

  public static MembershipViewModelFactory create(
      Provider<UserProfileRepository> profileRepositoryProvider,
      Provider<HealthRepository> contactRepositoryProvider,
      Provider<ContactRepository> membershipRepositoryProvider,
      Provider<ServiceController> authStateProvider) {
    return new MembershipViewModelFactory(
        profileRepositoryProvider,
        contactRepositoryProvider,
        membershipRepositoryProvider,
        authStateProvider);
  }

  /** Proxies {@link MembershipViewModel#MembershipViewModel(UserProfileRepository, HealthRepository, ContactRepository, ServiceController)}. */
  public static MembershipViewModel newInstance(
      UserProfileRepository profileRepository,
      HealthRepository contactRepository,
      ContactRepository membershipRepository,
      ServiceController authState) {
    // Plain constructor call with no caching; each call returns a distinct instance.
    return new MembershipViewModel(
        profileRepository, contactRepository, membershipRepository, authState);
  }
}
