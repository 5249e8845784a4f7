package app.account.viewmodels;

import app.account.AccountRepository;
import app.account.UserProfileRepository;
import app.activity.sos.ServiceController;

/**
 * Every get() creates a new EmailViewModel, reading the three dependencies from their providers at
 * that call.
 */
public final class EmailViewModelFactory implements e.b.d_2<EmailViewModel> {
    private final g.a.a_2<AccountRepository> userRepoProvider;
    private final g.a.a_2<ServiceController> configProvider;
    private final g.a.a_2<UserProfileRepository> authRepoProvider;

    public EmailViewModelFactory(g.a.a_2<AccountRepository> userRepoProvider, g.a.a_2<ServiceController> configProvider, g.a.a_2<UserProfileRepository> authRepoProvider) {
        this.userRepoProvider = userRepoProvider;
        this.configProvider = configProvider;
        this.authRepoProvider = authRepoProvider;
    }

    @Override
    public EmailViewModel get() {
        return newInstance(userRepoProvider.get(), configProvider.get(), authRepoProvider.get());
    }

    /**
     * Builds directly from ready dependencies, skipping the providers entirely.
     */
    public static EmailViewModel newInstance(AccountRepository userRepository, ServiceController appConfig, UserProfileRepository authRepository) {
        return new EmailViewModel(userRepository, appConfig, authRepository);
    }

    /**
     * Wraps the three providers. Nothing is resolved until get() is called.
     */
    public static EmailViewModelFactory create(g.a.a_2<AccountRepository> userRepoProvider, g.a.a_2<ServiceController> configProvider, g.a.a_2<UserProfileRepository> authRepoProvider) {
        return new EmailViewModelFactory(userRepoProvider, configProvider, authRepoProvider);

    }
}
