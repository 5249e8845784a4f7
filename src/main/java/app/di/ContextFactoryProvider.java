/*
 * Supplies the app's ErrorHandlingCallAdapterFactory by combining three dependencies: the Rx call
 * adapter factory, the AuthSessionManager and the Context. get() resolves them from their
 * providers and passes them to ApplicationModule.provideCallAdapterFactory. The static
 * provideComponent holds the real work, so callers that already have the three values can skip the
 * providers.
 */
package app.di;

import android.content.Context;

import app.account.AuthSessionManager;
import app.api.ErrorHandlingCallAdapterFactory;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextFactoryProvider implements Factory<ErrorHandlingCallAdapterFactory> {
  private final ApplicationModule module;

  /**
   * Usually backed by ApplicationContextFactory, whose get() asks the module for a new Rx adapter
   * factory unless the binding is scoped elsewhere.
   */
  private final Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> rxFactoryProvider;

  /**
   * Resolved again on every get(), so any scoping of the session manager comes from this provider,
   * not from this class.
   */
  private final Provider<AuthSessionManager> authProvider;

  private final Provider<Context> contextProvider;

  public ContextFactoryProvider(
      ApplicationModule module,
      Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> rxFactoryProvider,
      Provider<AuthSessionManager> authProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.rxFactoryProvider = rxFactoryProvider;
    this.authProvider = authProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorHandlingCallAdapterFactory get() {
    // The providers are resolved left to right on every call: Rx factory, then session manager,
    // then context. Nothing is cached here.
    return provideComponent(module, rxFactoryProvider.get(), authProvider.get(), contextProvider.get());
  }

  public static ErrorHandlingCallAdapterFactory provideComponent(
      ApplicationModule module,
      retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory rxFactoryProvider,
      AuthSessionManager authProvider,
      Context contextProvider) {
    // A null result from the module becomes a NullPointerException with the fixed message, so
    // callers never receive a null adapter factory.
    return dagger.internal.Preconditions.checkNotNull(
        module.provideCallAdapterFactory(rxFactoryProvider, authProvider, contextProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactoryProvider create(
      ApplicationModule module,
      Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> rxFactoryProvider,
      Provider<AuthSessionManager> authProvider,
      Provider<Context> contextProvider) {
    return new ContextFactoryProvider(module, rxFactoryProvider, authProvider, contextProvider);
  }
  
}
