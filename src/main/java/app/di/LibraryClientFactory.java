package app.di;

import android.content.Context;

import e.b.d_2;
import e.b.h_2;
import g.a.a_2;

/**
 * Supplies o.a.a.a.a_2 from ServiceModule using the provided context.
 */
public final class LibraryClientFactory implements d_2<o.a.a.a.a_2> {
  private final ServiceModule module;

  private final a_2<Context> contextProvider;

  public LibraryClientFactory(ServiceModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public o.a.a.a.a_2 get() {
    // Resolves the context on every call and then asks the module again. No instance is cached
    // here.
    return provideLibraryClient(module, contextProvider.get());
  }

  public static o.a.a.a.a_2 provideLibraryClient(ServiceModule module, Context contextProvider) {
    return h_2
        .a(module.provideLibraryClient(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LibraryClientFactory create(ServiceModule module, a_2<Context> contextProvider) {
    return new LibraryClientFactory(module, contextProvider);
  }
}
