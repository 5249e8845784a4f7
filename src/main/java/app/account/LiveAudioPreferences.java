/*
 * Stores live-audio and screen-size prompt flags in SharedPreferences. Every read of the
 * live-audio flag checks the audio permission and switches the flag off when the permission is
 * missing.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.activity.sos.PermissionChecker;

public class LiveAudioPreferences {

  private SharedPreferences prefs;
  private PermissionChecker connectivity;
  private Context context;

  LiveAudioPreferences(SharedPreferences prefs, PermissionChecker connectivity, Context context) {
    this.prefs = prefs;
    this.connectivity = connectivity;
    this.context = context;
  }

  /**
   * True stores the key and false removes it; both read back the same through getBoolean with a
   * false default.
   */
  private void setFlag(String key, boolean value) {
    SharedPreferences.Editor editor = prefs.edit();

    if (value) {
      editor.putBoolean(key, true);
    }
    else {
      editor.remove(key);
    }

    editor.apply();
  }

  public void setLiveAudioDontShowAgain(boolean value) {
    setFlag("live_audio_dont_show_again", value);
  }

  public boolean isLiveAudioDontShowAgain() {
    return prefs.getBoolean("live_audio_dont_show_again", false);
  }

  /**
   * Enabling also clears the don't-show-again flag; disabling leaves it as it is.
   */
  public void setLiveAudioEnabled(boolean value) {
    prefs.edit().putBoolean("live_audio_enabled", value).apply();

    if(value) {
      setLiveAudioDontShowAgain(false);
    }
  }

  public boolean isScreenSizeDontShowAgain() {
    return prefs.getBoolean("screen_size_dont_show_again", false);
  }

  /**
   * Reading can write: when the flag is set but audio permission is gone, the flag is turned off
   * and false is returned.
   */
  public boolean isLiveAudioEnabled() {

    boolean enabled = prefs.getBoolean("live_audio_enabled", false);

    if(enabled && !connectivity.hasAudioPermission(context)) {
      setLiveAudioEnabled(false);
      return false;
    }

    return enabled;
  }

  public void markScreenSizeDontShowAgain() {
    setFlag("screen_size_dont_show_again", true);
  }
}
