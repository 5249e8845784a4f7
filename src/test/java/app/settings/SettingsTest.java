package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.PASSWORD;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.awaitWorkers;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.call;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.logIn;
import static tended.tended.TestHost.next;
import static tended.tended.TestHost.showTab;
import static tended.tended.TestHost.started;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.BackendStandIn;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.activities.MasterActivity;

/**
 * The settings tab as a signed-in user works it: account changes against the backend stand-in,
 * the live-audio choice, the licences page and the tutorial video. Native graphics, because the
 * synced avatar is decoded from a file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
  @Rule public final TestHost host = new TestHost();
  public static final String EMAIL = "ann@example.com";

  private MasterActivity master;

  @Before
  public void signInAndOpenSettings() throws Exception {
    master = signIn(backend, R.id.main_menu_action_settings);
  }

  /** Adds the account EMAIL to the stand-in, logs in with it on the login screen and opens the given tab. */
  public static MasterActivity signIn(BackendStandIn backend, int tab) throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, logIn(backend, EMAIL)).setup().get();
    showTab(master, tab);
    return master;
  }

  @Test
  public void changedEmailReachesTheBackend() throws Exception {
    master.findViewById(R.id.settingsItemAccountSettings).performClick();
    master.findViewById(R.id.changeEmailItem).performClick();
    Activity edit = started(master);
    next(edit);
    assertEquals(edit.getString(R.string.error_no_email), error(edit, R.id.inputLayoutNewEmail));
    assertEquals(edit.getString(R.string.error_no_password), error(edit, R.id.inputLayoutCurrentPassword));

    type(edit, R.id.newEmailEditText, "ann.b@example.com");
    type(edit, R.id.currentPasswordEditText, "Wrong4567!");
    next(edit);
    awaitWorkers(() -> dialog(edit.getString(R.string.error_password_incorrect)) != null);
    type(edit, R.id.currentPasswordEditText, PASSWORD);
    next(edit);
    awaitWorkers(() -> dialog(edit.getString(R.string.email_updated_success_description)) != null);
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    idle();

    assertTrue(edit.isFinishing());
    assertNotNull(backend.profile("ann.b@example.com"));
  }

  @Test
  public void changedPasswordReachesTheBackend() throws Exception {
    master.findViewById(R.id.settingsItemAccountSettings).performClick();
    master.findViewById(R.id.changePasswordItem).performClick();
    Activity edit = started(master);
    type(edit, R.id.oldPasswordEditText, PASSWORD);
    type(edit, R.id.newPasswordEditText, "Better456?");
    type(edit, R.id.confirmNewPasswordEditText, "Better456?");
    next(edit);
    awaitWorkers(() -> dialog(edit.getString(R.string.password_created_success_description)) != null);

    assertTrue(call(backend, "POST", "auth/login",
        "{\"email\":\"" + EMAIL + "\",\"password\":\"Better456?\"}").startsWith("200"));
    assertTrue(call(backend, "GET", "profile", null).startsWith("200"));
  }

  @Test
  public void liveAudioChoiceIsStored() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    master.findViewById(R.id.settingsItemLiveAudio).performClick();
    Activity edit = started(master);
    edit.findViewById(R.id.createActivityYesButton).performClick();
    next(edit);

    assertTrue(edit.isFinishing());
    assertTrue(prefs().getBoolean("live_audio_enabled", false));
  }

  @Test
  public void licencesPageLoadsItsAsset() throws Exception {
    master.findViewById(R.id.settingsItemLegal).performClick();
    master.findViewById(R.id.openSourceLicensesItem).performClick();
    Activity licences = started(master);

    String url = shadowOf((android.webkit.WebView) licences.findViewById(R.id.license_webview)).getLastLoadedUrl();
    assertEquals("file:///android_asset/open_source_licenses.html", url);
    assertTrue(licences.getAssets().open(url.substring(22)).read() > 0);
  }

  @Test
  public void tutorialLoadsTheServedVideo() throws Exception {
    BackendStandIn media = BackendStandIn.start(8080); // the port that tutorial_video_main names
    try {
      master.findViewById(R.id.settingsItemTutorials).performClick();
      Player player = ((PlayerView) started(master).findViewById(R.id.tutorialVideoView)).getPlayer();
      await(() -> player.getPlaybackState() != Player.STATE_IDLE && player.getDuration() > 0);

      assertEquals(3000, player.getDuration());
      assertNull(player.getPlayerError());
    } finally {
      media.stop();
    }
  }

  public static void type(Activity screen, int field, String text) {
    ((EditText) screen.findViewById(field)).setText(text);
  }

  private static String error(Activity screen, int layout) {
    return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
  }

  /** The latest dialog when it shows the given message, else null. */
  public static AlertDialog dialog(String message) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))
        ? dialog : null;
  }

  public static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences(
        RuntimeEnvironment.getApplication().getString(R.string.preferences_file), 0);
  }
}
