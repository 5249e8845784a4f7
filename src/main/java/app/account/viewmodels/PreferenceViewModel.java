/*
 * Reads and writes one boolean setting through LiveAudioPreferences: setRememberMe stores its
 * argument with setLiveAudioEnabled, and isRememberMe returns isLiveAudioEnabled.
 */
package app.account.viewmodels;

import androidx.lifecycle.ViewModel;

import app.account.LiveAudioPreferences;

public class PreferenceViewModel extends ViewModel {
    private LiveAudioPreferences settingsStore;

    public PreferenceViewModel(LiveAudioPreferences settingsStore) {
        this.settingsStore = settingsStore;
    }

    public void setRememberMe(boolean rememberMe) {
        settingsStore.setLiveAudioEnabled(rememberMe);
    }

    public boolean isRememberMe() {
        return settingsStore.isLiveAudioEnabled();
    }
}
