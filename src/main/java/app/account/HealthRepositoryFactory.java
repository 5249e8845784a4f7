package app.account;

import androidx.work.t;

import d.c.c.f_2;
import dagger.internal.Factory;
import javax.inject.Provider;
import tended.tended.database.TendedDatabase;

public final class HealthRepositoryFactory implements Factory<HealthRepository> {
  private final Provider<TendedDatabase> databaseProvider;

  private final Provider<t> workManagerProvider;

  private final Provider<f_2> jsonSerializerProvider;

  public HealthRepositoryFactory(Provider<TendedDatabase> databaseProvider,
      Provider<t> workManagerProvider, Provider<f_2> jsonSerializerProvider) {
    this.databaseProvider = databaseProvider;
    this.workManagerProvider = workManagerProvider;
    this.jsonSerializerProvider = jsonSerializerProvider;
  }

  @Override
  public HealthRepository get() {
    return create(databaseProvider.get(), workManagerProvider.get(), jsonSerializerProvider.get());
  }

  public static HealthRepository create(TendedDatabase database, t workManager, f_2 jsonSerializer) {
    return new HealthRepository(database, workManager, jsonSerializer);
  }

  public static HealthRepositoryFactory create(Provider<TendedDatabase> databaseProvider, Provider<t> workManagerProvider, Provider<f_2> jsonSerializerProvider) {
    return new HealthRepositoryFactory(databaseProvider, workManagerProvider, jsonSerializerProvider);
  }
}
