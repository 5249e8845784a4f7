/*
 * Dagger factory for EmailViewModel. It holds providers for the account repository, the service
 * controller and the profile repository, resolves all three on each get, and passes them to the
 * package-private constructor, which it can reach because it sits in the same package. The static
 * newInstance builds the ViewModel directly, and create wraps providers into a new factory.
 */
package app.account.viewmodels;

import app.account.AccountRepository;
import app.account.UserProfileRepository;
import app.activity.sos.ServiceController;

public final class EmailViewModelFactory implements dagger.internal.Factory<EmailViewModel> {
    private final javax.inject.Provider<AccountRepository> userRepoProvider;
    private final javax.inject.Provider<ServiceController> configProvider;
    private final javax.inject.Provider<UserProfileRepository> authRepoProvider;

    public EmailViewModelFactory(javax.inject.Provider<AccountRepository> userRepoProvider, javax.inject.Provider<ServiceController> configProvider, javax.inject.Provider<UserProfileRepository> authRepoProvider) {
        this.userRepoProvider = userRepoProvider;
        this.configProvider = configProvider;
        this.authRepoProvider = authRepoProvider;
    }

    @Override
    public EmailViewModel get() {
        // Arguments follow the constructor order: account repository, controller, then profile
        // repository.
        return newInstance(userRepoProvider.get(), configProvider.get(), authRepoProvider.get());
    }

    public static EmailViewModel newInstance(AccountRepository userRepository, ServiceController appConfig, UserProfileRepository authRepository) {
        return new EmailViewModel(userRepository, appConfig, authRepository);
    }

    public static EmailViewModelFactory create(javax.inject.Provider<AccountRepository> userRepoProvider, javax.inject.Provider<ServiceController> configProvider, javax.inject.Provider<UserProfileRepository> authRepoProvider) {
        return new EmailViewModelFactory(userRepoProvider, configProvider, authRepoProvider);

    }
}
