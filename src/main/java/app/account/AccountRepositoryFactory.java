/*
 * Dagger factory that builds AccountRepository from nine javax.inject providers, one per
 * constructor argument. get() asks each provider for a value and passes the values to newInstance,
 * which calls the package-private constructor in the same argument order. create() is a static way
 * to build the factory itself. The factory holds only the providers and no AccountRepository.
 */
package app.account;

import android.content.Context;

import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;

import app.api.ApiService;
import app.activity.sos.ServiceController;

public final class AccountRepositoryFactory implements dagger.internal.Factory<AccountRepository> {
  /**
   * Each provider is read on every get() call; whether one dependency is shared across
   * repositories depends on how that provider is scoped.
   */
  private final javax.inject.Provider<ApiService> apiProvider;

  private final javax.inject.Provider<ServiceController> sessionStoreProvider;

  private final javax.inject.Provider<WorkManager> workManagerProvider;

  private final javax.inject.Provider<FirebaseInstanceId> firebaseInstanceIdProvider;

  private final javax.inject.Provider<UserProfileRepository> profileRepositoryProvider;

  private final javax.inject.Provider<HealthRepository> contactSyncProvider;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<ContactRepository> contactCreatorProvider;

  private final javax.inject.Provider<LiveAudioPreferences> liveAudioPrefsProvider;

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public AccountRepositoryFactory(
      javax.inject.Provider<ApiService> apiProvider,
      javax.inject.Provider<ServiceController> sessionStoreProvider,
      javax.inject.Provider<WorkManager> workManagerProvider,
      javax.inject.Provider<FirebaseInstanceId> firebaseInstanceIdProvider,
      javax.inject.Provider<UserProfileRepository> profileRepositoryProvider,
      javax.inject.Provider<HealthRepository> contactSyncProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ContactRepository> contactCreatorProvider,
      javax.inject.Provider<LiveAudioPreferences> liveAudioPrefsProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.workManagerProvider = workManagerProvider;
    this.firebaseInstanceIdProvider = firebaseInstanceIdProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contactSyncProvider = contactSyncProvider;
    this.contextProvider = contextProvider;
    this.contactCreatorProvider = contactCreatorProvider;
    this.liveAudioPrefsProvider = liveAudioPrefsProvider;
  }

  /**
   * Calls every provider afresh and builds a new AccountRepository on each call.
   */
  @Override
  public AccountRepository get() {
    return newInstance(
        apiProvider.get(),
        sessionStoreProvider.get(),
        workManagerProvider.get(),
        firebaseInstanceIdProvider.get(),
        profileRepositoryProvider.get(),
        contactSyncProvider.get(),
        contextProvider.get(),
        contactCreatorProvider.get(),
        liveAudioPrefsProvider.get());
  }

  /**
   * Static shortcut for the constructor, taking the same providers in the same order.
   */
  public static AccountRepositoryFactory create(
      javax.inject.Provider<ApiService> apiProvider,
      javax.inject.Provider<ServiceController> sessionStoreProvider,
      javax.inject.Provider<WorkManager> workManagerProvider,
      javax.inject.Provider<FirebaseInstanceId> firebaseInstanceIdProvider,
      javax.inject.Provider<UserProfileRepository> profileRepositoryProvider,
      javax.inject.Provider<HealthRepository> contactSyncProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ContactRepository> contactCreatorProvider,
      javax.inject.Provider<LiveAudioPreferences> liveAudioPrefsProvider) {
    return new AccountRepositoryFactory(
        apiProvider,
        sessionStoreProvider,
        workManagerProvider,
        firebaseInstanceIdProvider,
        profileRepositoryProvider,
        contactSyncProvider,
        contextProvider,
        contactCreatorProvider,
        liveAudioPrefsProvider);
  }

  /**
   * Public and static so code outside app.account can construct AccountRepository, whose
   * constructor is package-private; arguments go through in constructor order.
   */
  public static AccountRepository newInstance(
      ApiService api,
      ServiceController sessionStore,
      WorkManager workManager,
      FirebaseInstanceId firebaseInstanceId,
      UserProfileRepository profileRepository,
      HealthRepository contactSync,
      Context context,
      ContactRepository contactCreator,
      LiveAudioPreferences liveAudioPrefsProvider) {
    return new AccountRepository(
        api,
        sessionStore,
        workManager,
        firebaseInstanceId,
        profileRepository,
        contactSync,
        context,
        contactCreator,
        liveAudioPrefsProvider);
  }
}
