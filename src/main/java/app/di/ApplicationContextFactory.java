package app.di;

import e.b.d_2;

/**
 * Supplies l.x.a.h_2 from ApplicationModule.provideRxCallAdapterFactory. Each get() calls the
 * module again.
 */
public final class ApplicationContextFactory implements d_2<l.x.a.h_2> {

  private final ApplicationModule module;

  public ApplicationContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public l.x.a.h_2 get() {
    return provideApplicationComponent(module);
  }

  public static l.x.a.h_2 provideApplicationComponent(ApplicationModule module) {
    return e.b.h_2.a(
        module.provideRxCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor.
   */
  public static ApplicationContextFactory create(ApplicationModule module) {
    return new ApplicationContextFactory(module);
  }
}
