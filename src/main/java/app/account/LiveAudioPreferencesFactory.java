package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.activity.sos.PermissionChecker;

/**
 * Holds providers for the three constructor arguments. Every get() resolves them again and returns
 * a new LiveAudioPreferences.
 */
public final class LiveAudioPreferencesFactory implements e.b.d_2<LiveAudioPreferences> {
  private final g.a.a_2<SharedPreferences> prefsProvider;

  private final g.a.a_2<PermissionChecker> connectivityProvider;

  private final g.a.a_2<Context> contextProvider;

  public LiveAudioPreferencesFactory(
      g.a.a_2<SharedPreferences> prefsProvider,
      g.a.a_2<PermissionChecker> connectivityProvider,
      g.a.a_2<Context> contextProvider) {
    this.prefsProvider = prefsProvider;
    this.connectivityProvider = connectivityProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveAudioPreferences get() {
    return newInstance(prefsProvider.get(), connectivityProvider.get(), contextProvider.get());
  }

  public static LiveAudioPreferencesFactory create(
      g.a.a_2<SharedPreferences> prefsProvider,
      g.a.a_2<PermissionChecker> connectivityProvider,
      g.a.a_2<Context> contextProvider) {
    return new LiveAudioPreferencesFactory(prefsProvider, connectivityProvider, contextProvider);
  }

  /**
   * Builds an instance directly from values, for callers outside the package that cannot reach the
   * package-private constructor.
   */
  public static LiveAudioPreferences newInstance(
      SharedPreferences prefs, PermissionChecker connectivity, Context context) {
    return new LiveAudioPreferences(prefs, connectivity, context);
  }
}
