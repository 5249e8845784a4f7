/*
 * Dagger factory that, on each get(), takes a LiveAudioPreferences from its provider and wraps it
 * in a new PreferenceViewModel through newInstance.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.LiveAudioPreferences;
import dagger.internal.Factory;

public final class PreferenceViewModelFactory implements Factory<PreferenceViewModel> {
  private final Provider<LiveAudioPreferences> settingsStoreProvider;

  public PreferenceViewModelFactory(Provider<LiveAudioPreferences> settingsStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public PreferenceViewModel get() {
    // The provider is queried on every call, so its own scoping decides whether separate view
    // models share one preferences object.
    return newInstance(settingsStoreProvider.get());
  }

  public static PreferenceViewModelFactory create(
      Provider<LiveAudioPreferences> settingsStoreProvider) {
    return new PreferenceViewModelFactory(settingsStoreProvider);
  }

  /** Proxies {@link PreferenceViewModel#PreferenceViewModel(LiveAudioPreferences)}. */
  public static PreferenceViewModel newInstance(LiveAudioPreferences settingsStore) {
    return new PreferenceViewModel(settingsStore);
  }
}
