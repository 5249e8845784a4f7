package app.di;

import android.content.Context;

import app.account.AuthSessionManager;
import app.api.ErrorHandlingCallAdapterFactory;
import e.b.d_2;
import g.a.a_2;

/**
 * Supplies ErrorHandlingCallAdapterFactory from ApplicationModule, built from three providers.
 */
public final class ContextFactoryProvider implements d_2<ErrorHandlingCallAdapterFactory> {
  private final ApplicationModule module;

  private final a_2<l.x.a.h_2> rxFactoryProvider;

  private final a_2<AuthSessionManager> authProvider;

  private final a_2<Context> contextProvider;

  public ContextFactoryProvider(
      ApplicationModule module,
      a_2<l.x.a.h_2> rxFactoryProvider,
      a_2<AuthSessionManager> authProvider,
      a_2<Context> contextProvider) {
    this.module = module;
    this.rxFactoryProvider = rxFactoryProvider;
    this.authProvider = authProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorHandlingCallAdapterFactory get() {
    // Each call resolves all three providers again and calls the module again. Nothing is cached
    // here.
    return provideComponent(module, rxFactoryProvider.get(), authProvider.get(), contextProvider.get());
  }

  public static ErrorHandlingCallAdapterFactory provideComponent(
      ApplicationModule module,
      l.x.a.h_2 rxFactoryProvider,
      AuthSessionManager authProvider,
      Context contextProvider) {
    // Argument order is the rx factory, the auth session manager, then the context, matching
    // provideCallAdapterFactory.
    return e.b.h_2.a(
        module.provideCallAdapterFactory(rxFactoryProvider, authProvider, contextProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor.
   */
  public static ContextFactoryProvider create(
      ApplicationModule module,
      a_2<l.x.a.h_2> rxFactoryProvider,
      a_2<AuthSessionManager> authProvider,
      a_2<Context> contextProvider) {
    return new ContextFactoryProvider(module, rxFactoryProvider, authProvider, contextProvider);
  }
  
}
