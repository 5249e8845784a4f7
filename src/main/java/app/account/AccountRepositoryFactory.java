package app.account;

import android.content.Context;

import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;

import app.api.ApiService;
import app.activity.sos.ServiceController;

/**
 * Holds one provider per AccountRepository dependency. Each get() resolves all nine again and
 * builds a new repository.
 */
public final class AccountRepositoryFactory implements e.b.d_2<AccountRepository> {
  private final g.a.a_2<ApiService> apiProvider;

  private final g.a.a_2<ServiceController> sessionStoreProvider;

  private final g.a.a_2<WorkManager> workManagerProvider;

  private final g.a.a_2<FirebaseInstanceId> firebaseInstanceIdProvider;

  private final g.a.a_2<UserProfileRepository> profileRepositoryProvider;

  private final g.a.a_2<HealthRepository> contactSyncProvider;

  private final g.a.a_2<Context> contextProvider;

  private final g.a.a_2<ContactRepository> contactCreatorProvider;

  private final g.a.a_2<LiveAudioPreferences> liveAudioPrefsProvider;

  /**
   * All nine parameter types are distinct, so a swapped argument fails to compile rather than
   * wiring the wrong dependency.
   */
  public AccountRepositoryFactory(
      g.a.a_2<ApiService> apiProvider,
      g.a.a_2<ServiceController> sessionStoreProvider,
      g.a.a_2<WorkManager> workManagerProvider,
      g.a.a_2<FirebaseInstanceId> firebaseInstanceIdProvider,
      g.a.a_2<UserProfileRepository> profileRepositoryProvider,
      g.a.a_2<HealthRepository> contactSyncProvider,
      g.a.a_2<Context> contextProvider,
      g.a.a_2<ContactRepository> contactCreatorProvider,
      g.a.a_2<LiveAudioPreferences> liveAudioPrefsProvider) {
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
   * Static entry point that only stores the providers. No dependency is resolved until get().
   */
  public static AccountRepositoryFactory create(
      g.a.a_2<ApiService> apiProvider,
      g.a.a_2<ServiceController> sessionStoreProvider,
      g.a.a_2<WorkManager> workManagerProvider,
      g.a.a_2<FirebaseInstanceId> firebaseInstanceIdProvider,
      g.a.a_2<UserProfileRepository> profileRepositoryProvider,
      g.a.a_2<HealthRepository> contactSyncProvider,
      g.a.a_2<Context> contextProvider,
      g.a.a_2<ContactRepository> contactCreatorProvider,
      g.a.a_2<LiveAudioPreferences> liveAudioPrefsProvider) {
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
   * Builds from ready instances, for code outside the package that cannot reach the
   * package-private constructor. Despite its name, liveAudioPrefsProvider here is a
   * LiveAudioPreferences instance, not a provider. The argument order mirrors the constructor.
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
