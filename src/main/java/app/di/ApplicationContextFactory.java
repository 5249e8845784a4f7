/*
 * Wraps one ApplicationModule so Dagger can obtain the Rx call adapter factory through the Factory
 * interface. get() and the static provideApplicationComponent share one path: a null from the
 * module raises a NullPointerException with the fixed message instead of being handed on.
 */
package app.di;

import dagger.internal.Factory;

/**
 * Supplies retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory from ApplicationModule.provideRxCallAdapterFactory. Each get() calls the
 * module again.
 */
public final class ApplicationContextFactory implements Factory<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> {

  private final ApplicationModule module;

  public ApplicationContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory get() {
    return provideApplicationComponent(module);
  }

  public static retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory provideApplicationComponent(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideRxCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor. Both keep the given module as is, without checking it.
   */
  public static ApplicationContextFactory create(ApplicationModule module) {
    return new ApplicationContextFactory(module);
  }
}
