package app.di;

import android.content.Context;

import e.b.d_2;
import e.b.h_2;
import g.a.a_2;
import tended.tended.database.TendedDatabase;

/**
 * Supplies TendedDatabase through TendedDatabaseFactory.create with the provided context.
 */
public final class DatabaseFactory implements d_2<TendedDatabase> {

  private final ServiceModule module;

  private final a_2<Context> contextProvider;

  public DatabaseFactory(ServiceModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TendedDatabase get() {
    // Each get() calls create again, so nothing here keeps a single database instance.
    return provideDatabase(module, contextProvider.get());
  }

  public static TendedDatabase provideDatabase(ServiceModule module, Context contextProvider) {
    return h_2
        .a(module.provideDatabase(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DatabaseFactory create(ServiceModule module, a_2<Context> contextProvider) {
    return new DatabaseFactory(module, contextProvider);
  }
}
