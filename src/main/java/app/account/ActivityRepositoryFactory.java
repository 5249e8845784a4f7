/*
 * Builds ActivityRepository instances for Dagger from seven providers, one for each constructor
 * argument. The factory only holds the providers. get() takes a value from each one in the order
 * of the constructor's parameters and hands them to newInstance, which calls the package-private
 * constructor. create() and newInstance() are static entry points, so component code can make the
 * factory or the repository directly.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkManager;

import com.google.gson.Gson;

import javax.inject.Provider;

import app.activity.sos.WorkScheduler;
import app.sync.SyncScheduler;
import dagger.internal.Factory;
import tended.tended.database.TendedDatabase;

public final class ActivityRepositoryFactory implements Factory<ActivityRepository> {
  /**
   * The providers are stored, not resolved, so no dependency is fetched until get() runs.
   */
  private final Provider<TendedDatabase> databaseProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<Gson> jsonSerializerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SyncScheduler> workSchedulerProvider;

  private final Provider<WorkScheduler> workQueueProvider;

  /**
   * Only stores the providers. A null provider is not checked here, so it would throw a
   * NullPointerException later, when get() calls it.
   */
  public ActivityRepositoryFactory(Provider<TendedDatabase> databaseProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<WorkManager> workManagerProvider, Provider<Gson> jsonSerializerProvider,
      Provider<Context> contextProvider, Provider<SyncScheduler> workSchedulerProvider,
      Provider<WorkScheduler> workQueueProvider) {
    this.databaseProvider = databaseProvider;
    this.preferencesProvider = preferencesProvider;
    this.workManagerProvider = workManagerProvider;
    this.jsonSerializerProvider = jsonSerializerProvider;
    this.contextProvider = contextProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.workQueueProvider = workQueueProvider;
  }

  @Override
  public ActivityRepository get() {
    return newInstance(
        databaseProvider.get(),
        preferencesProvider.get(),
        workManagerProvider.get(),
        jsonSerializerProvider.get(),
        contextProvider.get(),
        workSchedulerProvider.get(),
        workQueueProvider.get());
  }

  public static ActivityRepositoryFactory create(
      Provider<TendedDatabase> databaseProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<Gson> jsonSerializerProvider,
      Provider<Context> contextProvider,
      Provider<SyncScheduler> workSchedulerProvider,
      Provider<WorkScheduler> workQueueProvider) {
    // Does the same as calling the constructor, but as a static method.
    return new ActivityRepositoryFactory(
        databaseProvider,
        preferencesProvider,
        workManagerProvider,
        jsonSerializerProvider,
        contextProvider,
        workSchedulerProvider,
        workQueueProvider);
  }

  /** Proxies {@link ActivityRepository#ActivityRepository(TendedDatabase,SharedPreferences,WorkManager,Gson,Context,SyncScheduler,WorkScheduler)}. */
  public static ActivityRepository newInstance(
      TendedDatabase database,
      SharedPreferences preferences,
      WorkManager workManager,
      Gson jsonSerializer,
      Context context,
      SyncScheduler workScheduler,
      WorkScheduler workQueue) {
    // The repository constructor has no access modifier, so only code in app.account can call it.
    // This public method is how callers in other packages reach it.
    return new ActivityRepository(
        database,
        preferences,
        workManager,
        jsonSerializer,
        context,
        workScheduler,
        workQueue);
  }
}
