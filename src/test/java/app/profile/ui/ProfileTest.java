package app.profile.ui;

import static app.settings.SettingsTest.dialog;
import static app.settings.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.awaitWorkers;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.call;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.next;
import static tended.tended.TestHost.provided;
import static tended.tended.TestHost.started;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.ActivityRepository;
import app.settings.SettingsTest;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.MasterActivity;
import tended.tended.utils.SettingsItem;

/**
 * The profile tab as a signed-in user works it: profile, health and avatar edits and emergency
 * contacts, each shown on the tab and sent to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
  @Rule public final TestHost host = new TestHost();
  private MasterActivity master;

  @Before
  public void signInAndOpenProfile() throws Exception {
    master = SettingsTest.signIn(backend, R.id.main_menu_action_profile);
  }

  @Test
  public void profileEditShowsOnTheTabAndReachesTheBackend() throws Exception {
    master.findViewById(R.id.settingsItemProfileName).performClick();
    Activity edit = started(master);
    type(edit, R.id.signupFlowFirstName, "Anna");
    type(edit, R.id.signupFlowLastName, "Berg");
    next(edit);

    awaitWorkers(() -> "Anna Berg".equals(value(R.id.settingsItemProfileName)));
    awaitWorkers(() -> backend.profile(SettingsTest.EMAIL).toString().contains("\"first_name\":\"Anna\""));
  }

  @Test
  public void healthEditShowsOnTheTabAndReachesTheBackend() throws Exception {
    master.findViewById(R.id.settingsItemProfileExistingConditions).performClick();
    Activity edit = started(master);
    edit.findViewById(R.id.conditionsNaCheckbox).performClick();
    ((EditText) ((ViewGroup) edit.findViewById(R.id.conditionsEditText)).getChildAt(0)).setText("Asthma");
    next(edit);

    awaitWorkers(() -> "Asthma".equals(value(R.id.settingsItemProfileExistingConditions)));
    awaitWorkers(() -> call(backend, "GET", "health", null).contains("\"existing_health_conditions\":\"Asthma\""));
  }

  @Test
  public void newAvatarIsStoredAndUploaded() throws Exception {
    master.findViewById(R.id.dashboardUserAvatarImage).performClick();
    Activity edit = started(master);
    edit.findViewById(R.id.signupImageThumbnail).performClick();
    IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
    Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    File photo = new File(cropper.getCacheDir(), "photo.png");
    Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(photo)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(photo)));
    shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    next(edit);
    awaitWorkers(edit::isFinishing);

    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
        .getDatabasePath("tended.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
      String stored = DatabaseUtils.stringForQuery(db, "SELECT avatarUri FROM user_details", null);
      assertTrue(stored, new File(Uri.parse(stored).getPath()).exists());
    }
    URL avatar = new URL(new Gson().fromJson(call(backend, "GET", "profile", null).substring(4), JsonObject.class)
        .getAsJsonObject("results").get("avatar").getAsString());
    awaitWorkers(() -> BitmapFactory.decodeStream(avatar.openStream()).getWidth() == 400);
  }

  @Test
  public void contactIsAddedAndDeleted() throws Exception {
    RecyclerView list = master.findViewById(R.id.profileContactList);
    addContact();
    assertTrue(call(backend, "GET", "contacts", null).contains("\"phone_number\":\"+447700900123\""));
    awaitWorkers(() -> list.getChildCount() == 1);

    list.getChildAt(0).findViewById(R.id.contactCardView).performClick();
    awaitWorkers(() -> dialog(master.getString(R.string.delete_contact_confirmation)) != null);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    awaitWorkers(() -> list.getChildCount() == 0);
    awaitWorkers(() -> call(backend, "GET", "contacts", null).equals("200 {\"status\":\"OK\",\"results\":[]}"));
  }

  @Test
  public void onlyContactOfTheRunningActivityIsRefused() throws Exception {
    RecyclerView list = master.findViewById(R.id.profileContactList);
    addContact();
    awaitWorkers(() -> list.getChildCount() == 1);
    ActivityRepository activities = provided("activityRepositoryProvider");
    tended.tended.pojos.activities.Activity walk = new tended.tended.pojos.activities.Activity();
    walk.setName("Walk");
    walk.getContacts().add(Integer.valueOf(call(backend, "GET", "contacts", null).replaceAll(".*\"id\":(\\d+).*", "$1")));
    activities.insertActivity(walk).subscribeOn(Schedulers.io()).blockingAwait();
    TestWorkManager.awaitIdle();
    walk = activities.getActivities().subscribeOn(Schedulers.io()).blockingFirst().get(0);
    activities.activateActivity(walk).subscribeOn(Schedulers.io()).blockingAwait();

    list.getChildAt(0).findViewById(R.id.contactCardView).performClick();
    awaitWorkers(() -> dialog(master.getString(R.string.delete_contact_activity_active)) != null);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    assertEquals(1, list.getChildCount());
    assertTrue(call(backend, "GET", "contacts", null).contains("+447700900123"));
  }

  /** Adds a contact on the contacts tab; a first Confirm with empty fields shows their dialog. */
  private void addContact() throws Exception {
    master.findViewById(R.id.addNewContactButton).performClick();
    Activity edit = started(master);
    next(edit);
    assertNotNull(dialog(edit.getString(R.string.contact_empty_fields)));
    type(edit, R.id.createContactName, "Carl");
    type(edit, R.id.createContactCountryCode, "+44");
    type(edit, R.id.createContactNumber, "7700900123");
    next(edit);
    awaitWorkers(edit::isFinishing);
  }

  private String value(int item) {
    return String.valueOf(((SettingsItem) master.findViewById(item)).getItemValue());
  }
}
