/*
 * Supplies the app's SharedPreferences by resolving the Context and passing it to
 * ServiceModule.providePreferences, which opens the preferences file named by a string resource.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesFactory implements Factory<SharedPreferences> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public PreferencesFactory(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // Context.getSharedPreferences returns the same process-wide instance for a given file name,
    // so repeated calls share one preferences object.
    return providePreferences(module, contextProvider.get());
  }

  /**
   * A null preferences object throws a NullPointerException with the fixed message.
   */
  public static SharedPreferences providePreferences(ServiceModule module,
      Context context) {
    return Preconditions
        .checkNotNull(module.providePreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new PreferencesFactory(module, contextProvider);
  }
}
