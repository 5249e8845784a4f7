/*
 * Dagger factory that builds a new ReadingRepository from the database provider on each get(). Its
 * static create overloads take a database value or a provider; the value overload gives callers
 * outside this package access to the package-private constructor.
 */
package app.account;

import dagger.internal.Factory;
import javax.inject.Provider;
import tended.tended.database.TendedDatabase;

public final class ReadingRepositoryFactory implements Factory<ReadingRepository> {
  private final Provider<TendedDatabase> databaseProvider;

  public ReadingRepositoryFactory(Provider<TendedDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ReadingRepository get() {
    return create(databaseProvider.get());
  }

  public static ReadingRepository create(TendedDatabase database) {
    return new ReadingRepository(database);
  }

  public static ReadingRepositoryFactory create(Provider<TendedDatabase> databaseProvider) {
    return new ReadingRepositoryFactory(databaseProvider);
  }
}
