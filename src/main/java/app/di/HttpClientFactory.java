package app.di;

import android.content.Context;

import e.b.d_2;
import e.b.h_2;
import g.a.a_2;

/**
 * Supplies d.g.a.d0 from ServiceModule using the provided context.
 */
public final class HttpClientFactory implements d_2<d.g.a.d0> {
  private final ServiceModule module;

  private final a_2<Context> contextProvider;

  public HttpClientFactory(ServiceModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public d.g.a.d0 get() {
    // Each call reruns the module method, including its builder setup with Integer.MAX_VALUE.
    return provideHttpClient(module, contextProvider.get());
  }

  public static d.g.a.d0 provideHttpClient(ServiceModule module, Context contextProvider) {
    return h_2
        .a(module.provideHttpClient(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpClientFactory create(ServiceModule module,
      a_2<Context> contextProvider) {
    return new HttpClientFactory(module, contextProvider);
  }
}
