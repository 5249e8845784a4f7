/*
 * Builds an AuthSessionManager for Dagger from seven providers: shared preferences, database, API
 * holder, sync scheduler, Firebase instance ID, WorkManager and context. Callers can wrap the
 * providers with create and call get, which resolves each provider and hands the values to
 * newInstance. Or they can call newInstance directly with values in hand. Both paths pass the
 * arguments to the AuthSessionManager constructor in the same fixed order.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;

import dagger.internal.Factory;

import javax.inject.Provider;

import tended.tended.database.TendedDatabase;

import app.di.ApiHolder;
import app.sync.SyncScheduler;

public final class SyncDependenciesFactory implements Factory<AuthSessionManager> {
  /**
   * Providers are stored unresolved, and nothing is fetched from them until get runs.
   */
  private final Provider<SharedPreferences> preferences;

  private final Provider<TendedDatabase> database;

  private final Provider<ApiHolder> client;

  private final Provider<SyncScheduler> syncScheduler;

  private final Provider<FirebaseInstanceId> instanceId;

  private final Provider<WorkManager> workManager;

  private final Provider<Context> context;

  public SyncDependenciesFactory(Provider<SharedPreferences> preferences,
      Provider<TendedDatabase> database, Provider<ApiHolder> client,
      Provider<SyncScheduler> syncScheduler, Provider<FirebaseInstanceId> instanceId,
      Provider<WorkManager> workManager, Provider<Context> context) {
    this.preferences = preferences;
    this.database = database;
    this.client = client;
    this.syncScheduler = syncScheduler;
    this.instanceId = instanceId;
    this.workManager = workManager;
    this.context = context;
  }

  @Override
  public AuthSessionManager get() {
    // Asks every provider for its value on each call, in constructor order, so each provider's own
    // scoping decides whether the manager gets shared or new instances; a provider that throws
    // aborts the build.
    return newInstance(preferences.get(), database.get(), client.get(), syncScheduler.get(), instanceId.get(), workManager.get(), context.get());
  }

  public static SyncDependenciesFactory create(Provider<SharedPreferences> preferences,
      Provider<TendedDatabase> database, Provider<ApiHolder> client,
      Provider<SyncScheduler> syncScheduler, Provider<FirebaseInstanceId> instanceId,
      Provider<WorkManager> workManager, Provider<Context> context) {
    return new SyncDependenciesFactory(preferences, database, client, syncScheduler, instanceId, workManager, context);
  }

  public static AuthSessionManager newInstance(SharedPreferences preferences,
      TendedDatabase database, ApiHolder client, SyncScheduler syncScheduler,
      FirebaseInstanceId instanceId, WorkManager workManager, Context context) {
    return new AuthSessionManager(preferences, database, client, syncScheduler, instanceId, workManager, context);
  }
}
