/*
 * Supplies the TendedDatabase by resolving the Context provider and passing it to
 * ServiceModule.provideDatabase, which calls TendedDatabaseFactory.create.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import tended.tended.database.TendedDatabase;

public final class DatabaseFactory implements Factory<TendedDatabase> {

  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public DatabaseFactory(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TendedDatabase get() {
    // Nothing here caches the database. Whether repeated get() calls share one instance depends
    // only on TendedDatabaseFactory.create or on scoping applied around this factory.
    return provideDatabase(module, contextProvider.get());
  }

  /**
   * A null database from the module throws a NullPointerException with the fixed message.
   */
  public static TendedDatabase provideDatabase(ServiceModule module, Context contextProvider) {
    return Preconditions
        .checkNotNull(module.provideDatabase(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DatabaseFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new DatabaseFactory(module, contextProvider);
  }
}
