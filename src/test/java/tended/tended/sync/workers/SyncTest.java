package tended.tended.sync.workers;

import static org.junit.Assert.assertEquals;
import static tended.tended.TestHost.awaitWorkers;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.call;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.viewmodels.AuthViewModel;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.LoginActivity;
import tended.tended.fcm.FcmHandler;

/**
 * Background sync against the backend stand-in: the user signs in through the login screen, whose
 * start of the main screen schedules the full sync; push messages go through their workers, built
 * by TendedWorkerFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
  @Rule public final TestHost host = new TestHost();
  private static final String EMAIL = "sam@example.com";
  private static final String PASSWORD = "secret12";

  private int hikeId;

  @Before
  public void signIn() throws Exception {
    backend.addUser(EMAIL, PASSWORD);
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    LiveData<?> outcome = ViewModelProviders.of(login).get(AuthViewModel.class).loginWithCredentials(EMAIL, PASSWORD);
    awaitWorkers(() -> outcome.getValue() != null);

    int annId = results("POST", "contacts",
        "{\"contacts\":[{\"name\":\"Ann\",\"phone_number\":\"0401\"},{\"name\":\"Bob\",\"phone_number\":\"0402\"}]}")
        .getAsJsonArray("ids").get(0).getAsInt();
    hikeId = results("POST", "activities", "{\"name\":\"Hike\",\"mobile_image_id\":1,\"contacts\":[" + annId + "],"
        + "\"check_in_enabled\":true,\"check_in_frequency\":\"01:00\",\"fall_detection_enabled\":true,"
        + "\"move_detection_enabled\":false}").get("id").getAsInt();
  }

  /** A signed-in start opens the main screen, which starts the full sync. */
  private void startSignedIn() throws Exception {
    Robolectric.buildActivity(LoginActivity.class).create();
    TestWorkManager.awaitIdle();
  }

  @Test
  public void fullSyncFillsTheTablesFromTheBackend() throws Exception {
    startSignedIn();
    // GetActivitiesWorker and GetMobileImagesWorker write once Room's query thread has read the table.
    awaitWorkers(() -> rows("activities_contacts", null) == 1 && rows("mobile_images", "mobileImageUri IS NULL") == 0);

    String[] tables = {"contacts", "activities", "activities_contacts", "defaults", "mobile_images",
        "user_details", "health_info"};
    long[] expected = {2, 1, 1, 3, 3, 1, 1};
    for (int i = 0; i < tables.length; i++) {
      assertEquals(tables[i], expected[i], rows(tables[i], null));
    }
  }

  @Test
  public void activityDeletedOnTheBackendIsRemovedLocally() throws Exception {
    startSignedIn();
    awaitWorkers(() -> rows("activities", null) == 1);
    call(backend, "DELETE", "activities/" + hikeId, null);

    Robolectric.setupService(FcmHandler.class).onMessageReceived(new RemoteMessage.Builder("tended@fcm")
        .addData("type", "ACTIVITIES").addData("id", String.valueOf(hikeId)).build());
    TestWorkManager.awaitIdle();

    assertEquals(0, rows("activities", null));
  }

  /** Rows of one of the app's Room tables. */
  private static long rows(String table, String selection) {
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("tended.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
      return DatabaseUtils.queryNumEntries(db, table, selection);
    }
  }

  /** The results of a stand-in API call as the signed-in user. */
  private static JsonObject results(String method, String path, String body) throws Exception {
    String reply = call(backend, method, path, body);
    return new Gson().fromJson(reply.substring(reply.indexOf(' ') + 1), JsonObject.class).getAsJsonObject("results");
  }
}
