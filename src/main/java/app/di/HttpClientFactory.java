/*
 * Turns a Context provider into an RxBleClient through ServiceModule.provideHttpClient. The
 * context is resolved fresh on every get().
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies com.polidea.rxandroidble2.RxBleClient from ServiceModule using the provided context.
 */
public final class HttpClientFactory implements Factory<com.polidea.rxandroidble2.RxBleClient> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public HttpClientFactory(ServiceModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public com.polidea.rxandroidble2.RxBleClient get() {
    // Each call reaches the module again, and the module both updates the library-wide log options
    // and creates a new client. Repeated calls therefore give separate clients unless scoping is
    // applied around this factory.
    return provideHttpClient(module, contextProvider.get());
  }

  /**
   * A null client throws a NullPointerException carrying the fixed message.
   */
  public static com.polidea.rxandroidble2.RxBleClient provideHttpClient(ServiceModule module, Context contextProvider) {
    return Preconditions
        .checkNotNull(module.provideHttpClient(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpClientFactory create(ServiceModule module,
      Provider<Context> contextProvider) {
    return new HttpClientFactory(module, contextProvider);
  }
}
