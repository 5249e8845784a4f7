/*
 * Supplies an o.a.a.a.a_2 by resolving the Context provider on each get() and passing the context
 * to ServiceModule.provideLibraryClient.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LibraryClientFactory implements Factory<o.a.a.a.a_2> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public LibraryClientFactory(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public o.a.a.a.a_2 get() {
    return provideLibraryClient(module, contextProvider.get());
  }

  /**
   * A null result from the module throws a NullPointerException with the fixed message. Nothing
   * here caches the returned value.
   */
  public static o.a.a.a.a_2 provideLibraryClient(ServiceModule module, Context contextProvider) {
    return Preconditions
        .checkNotNull(module.provideLibraryClient(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LibraryClientFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new LibraryClientFactory(module, contextProvider);
  }
}
