/*
 * Supplies ApiService by resolving Retrofit and ApiHolder and passing both to
 * ServiceModule.provideRepository. That method creates the service and also records it in the
 * holder, so building an ApiService has a side effect on shared state.
 */
package app.di;

import app.api.ApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<ApiService> {
  private final ServiceModule module;

  private final Provider<retrofit2.Retrofit> retrofitProvider;

  /**
   * The holder receives each created ApiService. If get() runs more than once, the holder keeps
   * only the most recently created one.
   */
  private final Provider<ApiHolder> apiHolderProvider;

  public RepositoryFactory(ServiceModule module,
      Provider<retrofit2.Retrofit> retrofitProvider, Provider<ApiHolder> apiHolderProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.apiHolderProvider = apiHolderProvider;
  }

  @Override
  public ApiService get() {
    // Retrofit is resolved before the holder. Both are resolved again on every call.
    return provideRepository(module, retrofitProvider.get(), apiHolderProvider.get());
  }

  /**
   * A null service from the module throws a NullPointerException with the fixed message. The
   * module has already called setApi on the holder before that check runs.
   */
  public static ApiService provideRepository(ServiceModule module,
      retrofit2.Retrofit retrofitProvider, ApiHolder apiHolderProvider) {
    return Preconditions
        .checkNotNull(module.provideRepository(retrofitProvider, apiHolderProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryFactory create(ServiceModule module,
      Provider<retrofit2.Retrofit> retrofitProvider, Provider<ApiHolder> apiHolderProvider) {
    return new RepositoryFactory(module, retrofitProvider, apiHolderProvider);
  }
}
