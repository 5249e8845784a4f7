package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import e.b.d_2;
import e.b.h_2;
import g.a.a_2;

/**
 * Supplies the app's private SharedPreferences, with the file named by the preferences_file string
 * resource.
 */
public final class PreferencesFactory implements d_2<SharedPreferences> {
  private final ServiceModule module;

  private final a_2<Context> contextProvider;

  public PreferencesFactory(ServiceModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providePreferences(module, contextProvider.get());
  }

  /**
   * The context must be able to resolve string resources, because the file name comes from
   * R.string.preferences_file.
   */
  public static SharedPreferences providePreferences(ServiceModule module,
      Context context) {
    return h_2
        .a(module.providePreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesFactory create(ServiceModule module, a_2<Context> contextProvider) {
    return new PreferencesFactory(module, contextProvider);
  }
}
