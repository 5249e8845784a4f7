package app.account.viewmodels;

import android.content.Context;

import app.account.AccountRepository;
import app.activity.sos.ServiceController;
import app.sync.SyncScheduler;

/**
 * Every get() creates a new SignUpViewModel, reading all four dependencies from their providers at
 * that call.
 */
public final class SignUpViewModelFactory implements e.b.d_2<SignUpViewModel> {
    private final g.a.a_2<AccountRepository> userRepoProvider;
    private final g.a.a_2<ServiceController> configProvider;
    private final g.a.a_2<SyncScheduler> navigatorProvider;
    private final g.a.a_2<Context> contextProvider;

    public SignUpViewModelFactory(g.a.a_2<AccountRepository> userRepoProvider, g.a.a_2<ServiceController> configProvider, g.a.a_2<SyncScheduler> navigatorProvider, g.a.a_2<Context> contextProvider) {
        this.userRepoProvider = userRepoProvider;
        this.configProvider = configProvider;
        this.navigatorProvider = navigatorProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public SignUpViewModel get() {
        return newInstance(userRepoProvider.get(), configProvider.get(), navigatorProvider.get(), contextProvider.get());
    }

    /**
     * Builds directly from ready dependencies, skipping the providers. The argument order matches
     * the SignUpViewModel constructor.
     */
    public static SignUpViewModel newInstance(AccountRepository userRepository, ServiceController appConfig, SyncScheduler router, Context context) {
        return new SignUpViewModel(userRepository, appConfig, router, context);
    }

    /**
     * Wraps the four providers. Nothing is resolved until get() is called.
     */
    public static SignUpViewModelFactory create(g.a.a_2<AccountRepository> userRepoProvider, g.a.a_2<ServiceController> configProvider, g.a.a_2<SyncScheduler> navigatorProvider, g.a.a_2<Context> contextProvider) {
        return new SignUpViewModelFactory(userRepoProvider, configProvider, navigatorProvider, contextProvider);

    }
}
