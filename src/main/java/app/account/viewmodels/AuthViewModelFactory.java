/*
 * Dagger factory that creates an AuthViewModel by pulling one instance from each of five providers
 * and passing them, in constructor order, through newInstance. The providers are stored at
 * construction and only queried in get(), so each get() resolves its dependencies again and
 * returns a new view model. create wraps providers in a factory, and newInstance calls the
 * package-private AuthViewModel constructor, which is reachable because both classes share a
 * package.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.AuthSessionManager;
import app.account.DeviceRegistry;
import app.account.LiveAudioPreferences;
import app.activity.sos.ServiceController;
import app.sync.SyncScheduler;
import dagger.internal.Factory;

public final class AuthViewModelFactory implements Factory<AuthViewModel> {
  private final Provider<DeviceRegistry> accountRepositoryProvider;

  private final Provider<ServiceController> authStateProvider;

  private final Provider<SyncScheduler> sessionStoreProvider;

  private final Provider<AuthSessionManager> googleClientProvider;

  private final Provider<LiveAudioPreferences> settingsStoreProvider;

  public AuthViewModelFactory(
      Provider<DeviceRegistry> accountRepositoryProvider,
      Provider<ServiceController> authStateProvider,
      Provider<SyncScheduler> sessionStoreProvider,
      Provider<AuthSessionManager> googleClientProvider,
      Provider<LiveAudioPreferences> settingsStoreProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.authStateProvider = authStateProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.googleClientProvider = googleClientProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public AuthViewModel get() {
    // Argument order must follow the AuthViewModel constructor; the five types are all different,
    // so a wrong order fails to compile rather than swapping dependencies silently.
    return newInstance(
        accountRepositoryProvider.get(),
        authStateProvider.get(),
        sessionStoreProvider.get(),
        googleClientProvider.get(),
        settingsStoreProvider.get());
  }

  public static AuthViewModelFactory create(
      Provider<DeviceRegistry> accountRepositoryProvider,
      Provider<ServiceController> authStateProvider,
      Provider<SyncScheduler> sessionStoreProvider,
      Provider<AuthSessionManager> googleClientProvider,
      Provider<LiveAudioPreferences> settingsStoreProvider) {
    return new AuthViewModelFactory(
        accountRepositoryProvider,
        authStateProvider,
        sessionStoreProvider,
        googleClientProvider,
        settingsStoreProvider);
  }

  /** Proxies {@link AuthViewModel#AuthViewModel(DeviceRegistry, ServiceController, SyncScheduler, AuthSessionManager, LiveAudioPreferences)}. */
  public static AuthViewModel newInstance(
      DeviceRegistry accountRepository,
      ServiceController authState,
      SyncScheduler sessionStore,
      AuthSessionManager googleClient,
      LiveAudioPreferences settingsStore) {
    // Plain constructor call with no caching; each call returns a distinct view model.
    return new AuthViewModel(
        accountRepository, authState, sessionStore, googleClient, settingsStore);
  }
}
