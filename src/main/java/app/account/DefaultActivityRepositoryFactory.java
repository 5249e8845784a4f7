/*
 * Dagger factory for DefaultActivityRepository with a single database provider. get() resolves
 * that provider and passes the database to newInstance, which calls the package-private
 * constructor.
 */
package app.account;

import javax.inject.Provider;

import dagger.internal.Factory;
import tended.tended.database.TendedDatabase;

public final class DefaultActivityRepositoryFactory implements Factory<DefaultActivityRepository> {
  private final Provider<TendedDatabase> databaseProvider;

  public DefaultActivityRepositoryFactory(Provider<TendedDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DefaultActivityRepository get() {
    // The provider is asked again on each call, and a new repository is built each time, since
    // this class caches nothing.
    return newInstance(databaseProvider.get());
  }

  public static DefaultActivityRepositoryFactory create(
      Provider<TendedDatabase> databaseProvider) {
    return new DefaultActivityRepositoryFactory(databaseProvider);
  }

  /** Proxies {@link DefaultActivityRepository#DefaultActivityRepository(TendedDatabase)}. */
  public static DefaultActivityRepository newInstance(TendedDatabase database) {
    return new DefaultActivityRepository(database);
  }
}
