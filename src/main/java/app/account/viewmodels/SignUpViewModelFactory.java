/*
 * Dagger factory for SignUpViewModel that holds providers for the account repository, the service
 * controller, the sync scheduler and a Context. Each get resolves all four providers and
 * constructs a new SignUpViewModel, which keeps the resolved Context for as long as it lives. The
 * static newInstance takes dependencies that are already resolved, and create wraps the providers
 * into a new factory.
 */
package app.account.viewmodels;

import android.content.Context;

import app.account.AccountRepository;
import app.activity.sos.ServiceController;
import app.sync.SyncScheduler;

public final class SignUpViewModelFactory implements dagger.internal.Factory<SignUpViewModel> {
    private final javax.inject.Provider<AccountRepository> userRepoProvider;
    private final javax.inject.Provider<ServiceController> configProvider;
    private final javax.inject.Provider<SyncScheduler> navigatorProvider;
    private final javax.inject.Provider<Context> contextProvider;

    public SignUpViewModelFactory(javax.inject.Provider<AccountRepository> userRepoProvider, javax.inject.Provider<ServiceController> configProvider, javax.inject.Provider<SyncScheduler> navigatorProvider, javax.inject.Provider<Context> contextProvider) {
        this.userRepoProvider = userRepoProvider;
        this.configProvider = configProvider;
        this.navigatorProvider = navigatorProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public SignUpViewModel get() {
        // Arguments follow the constructor order: repository, controller, scheduler, then Context.
        return newInstance(userRepoProvider.get(), configProvider.get(), navigatorProvider.get(), contextProvider.get());
    }

    public static SignUpViewModel newInstance(AccountRepository userRepository, ServiceController appConfig, SyncScheduler router, Context context) {
        return new SignUpViewModel(userRepository, appConfig, router, context);
    }

    public static SignUpViewModelFactory create(javax.inject.Provider<AccountRepository> userRepoProvider, javax.inject.Provider<ServiceController> configProvider, javax.inject.Provider<SyncScheduler> navigatorProvider, javax.inject.Provider<Context> contextProvider) {
        return new SignUpViewModelFactory(userRepoProvider, configProvider, navigatorProvider, contextProvider);

    }
}
