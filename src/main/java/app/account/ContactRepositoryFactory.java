/*
 * Supplies ContactRepository instances for Dagger from four providers. get() resolves each
 * provider in the order of the constructor's parameters and passes the values to newInstance,
 * which reaches the package-private constructor.
 */
package app.account;

import androidx.work.WorkManager;

import javax.inject.Provider;

import app.api.ApiService;
import dagger.internal.Factory;
import tended.tended.database.TendedDatabase;

public final class ContactRepositoryFactory implements Factory<ContactRepository> {
  private final Provider<ApiService> apiClientProvider;

  private final Provider<TendedDatabase> databaseProvider;

  private final Provider<WorkManager> workManagerProvider;

  /**
   * The ActivityRepository also comes through a provider, so each get() here resolves an activity
   * repository from it before the contact repository is built.
   */
  private final Provider<ActivityRepository> activityRepositoryProvider;

  public ContactRepositoryFactory(Provider<ApiService> apiClientProvider,
      Provider<TendedDatabase> databaseProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<ActivityRepository> activityRepositoryProvider) {
    this.apiClientProvider = apiClientProvider;
    this.databaseProvider = databaseProvider;
    this.workManagerProvider = workManagerProvider;
    this.activityRepositoryProvider = activityRepositoryProvider;
  }

  @Override
  public ContactRepository get() {
    // A new ContactRepository is built on every call, and nothing is cached in this class.
    return newInstance(
        apiClientProvider.get(),
        databaseProvider.get(),
        workManagerProvider.get(),
        activityRepositoryProvider.get());
  }

  public static ContactRepositoryFactory create(
      Provider<ApiService> apiClientProvider,
      Provider<TendedDatabase> databaseProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<ActivityRepository> activityRepositoryProvider) {
    return new ContactRepositoryFactory(
        apiClientProvider, databaseProvider, workManagerProvider, activityRepositoryProvider);
  }

  /** Proxies {@link ContactRepository#ContactRepository(ApiService,TendedDatabase,WorkManager,ActivityRepository)}. */
  public static ContactRepository newInstance(
      ApiService client,
      TendedDatabase database,
      WorkManager workManager,
      ActivityRepository activityRepository) {
    // This method is public and static because the ContactRepository constructor is visible only
    // inside app.account.
    return new ContactRepository(client, database, workManager, activityRepository);
  }
}
