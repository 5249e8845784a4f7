/*
 * Dagger factory for LiveAudioPreferences. get() pulls the preferences, permission checker and
 * context from their providers on every call and passes them through newInstance to the
 * package-private constructor.
 */
package app.account;

import javax.inject.Provider;

import dagger.internal.Factory;

import android.content.Context;
import android.content.SharedPreferences;

import app.activity.sos.PermissionChecker;

public final class LiveAudioPreferencesFactory implements Factory<LiveAudioPreferences> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<PermissionChecker> connectivityProvider;

  private final Provider<Context> contextProvider;

  public LiveAudioPreferencesFactory(
      Provider<SharedPreferences> prefsProvider,
      Provider<PermissionChecker> connectivityProvider,
      Provider<Context> contextProvider) {
    this.prefsProvider = prefsProvider;
    this.connectivityProvider = connectivityProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call builds a new LiveAudioPreferences.
   */
  @Override
  public LiveAudioPreferences get() {
    return newInstance(prefsProvider.get(), connectivityProvider.get(), contextProvider.get());
  }

  public static LiveAudioPreferencesFactory create(
      Provider<SharedPreferences> prefsProvider,
      Provider<PermissionChecker> connectivityProvider,
      Provider<Context> contextProvider) {
    return new LiveAudioPreferencesFactory(prefsProvider, connectivityProvider, contextProvider);
  }

  /**
   * Public and static so code outside app.account can build the class despite its package-private
   * constructor.
   */
  public static LiveAudioPreferences newInstance(
      SharedPreferences prefs, PermissionChecker connectivity, Context context) {
    return new LiveAudioPreferences(prefs, connectivity, context);
  }
}
