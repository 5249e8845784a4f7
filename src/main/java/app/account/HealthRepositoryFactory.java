/*
 * Dagger factory for HealthRepository. It holds providers for the database, WorkManager and Gson,
 * and builds a new repository from their current values on every get(). The static create
 * overloads build a repository from values or a factory from providers.
 */
package app.account;

import androidx.work.WorkManager;

import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;
import tended.tended.database.TendedDatabase;

public final class HealthRepositoryFactory implements Factory<HealthRepository> {
  private final Provider<TendedDatabase> databaseProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<Gson> jsonSerializerProvider;

  public HealthRepositoryFactory(Provider<TendedDatabase> databaseProvider,
      Provider<WorkManager> workManagerProvider, Provider<Gson> jsonSerializerProvider) {
    this.databaseProvider = databaseProvider;
    this.workManagerProvider = workManagerProvider;
    this.jsonSerializerProvider = jsonSerializerProvider;
  }

  /**
   * Each call queries all three providers, in constructor order.
   */
  @Override
  public HealthRepository get() {
    return create(databaseProvider.get(), workManagerProvider.get(), jsonSerializerProvider.get());
  }

  /**
   * Public route to the repository's constructor with values already resolved.
   */
  public static HealthRepository create(TendedDatabase database, WorkManager workManager, Gson jsonSerializer) {
    return new HealthRepository(database, workManager, jsonSerializer);
  }

  public static HealthRepositoryFactory create(Provider<TendedDatabase> databaseProvider, Provider<WorkManager> workManagerProvider, Provider<Gson> jsonSerializerProvider) {
    return new HealthRepositoryFactory(databaseProvider, workManagerProvider, jsonSerializerProvider);
  }
}
