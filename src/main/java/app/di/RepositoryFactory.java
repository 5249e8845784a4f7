package app.di;

import app.api.ApiService;
import e.b.d_2;
import e.b.h_2;
import g.a.a_2;

/**
 * Supplies ApiService from ServiceModule. Every get() resolves retrofit and ApiHolder again and
 * calls provideRepository again.
 */
public final class RepositoryFactory implements d_2<ApiService> {
  private final ServiceModule module;

  private final a_2<l.s> retrofitProvider;

  private final a_2<ApiHolder> apiHolderProvider;

  public RepositoryFactory(ServiceModule module,
      a_2<l.s> retrofitProvider, a_2<ApiHolder> apiHolderProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.apiHolderProvider = apiHolderProvider;
  }

  @Override
  public ApiService get() {
    // Each call also replaces the API stored in ApiHolder, because provideRepository writes it
    // there.
    return provideRepository(module, retrofitProvider.get(), apiHolderProvider.get());
  }

  public static ApiService provideRepository(ServiceModule module,
      l.s retrofitProvider, ApiHolder apiHolderProvider) {
    return h_2
        .a(module.provideRepository(retrofitProvider, apiHolderProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryFactory create(ServiceModule module,
      a_2<l.s> retrofitProvider, a_2<ApiHolder> apiHolderProvider) {
    return new RepositoryFactory(module, retrofitProvider, apiHolderProvider);
  }
}
