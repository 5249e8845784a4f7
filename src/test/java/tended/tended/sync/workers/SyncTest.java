package tended.tended.sync.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tended.tended.TestHost.awaitWorkers;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.viewmodels.AuthViewModel;
import app.account.viewmodels.MembershipViewModel;
import app.account.viewmodels.ProfileViewModel;
import app.auth.EmergencyContact;
import app.auth.UserProfile;
import stub.backend.BackendStandIn;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.LoginActivity;
import tended.tended.fcm.FcmHandler;

/**
 * Background sync against the backend stand-in: the user signs in through the login screen, whose
 * start of the main screen schedules the full sync; local changes and push messages go through
 * their workers, built by TendedWorkerFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
  private static final String EMAIL = "sam@example.com";
  private static final String PASSWORD = "secret12";

  private BackendStandIn backend;
  private String token;
  private int annId;
  private int bobId;
  private int hikeId;
  private ViewModelProvider models;

  @Before
  public void signIn() throws Exception {
    backend = TestHost.start();
    backend.addUser(EMAIL, PASSWORD);
    token = call("POST", "auth/login", "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}")
        .getAsJsonObject("access_token").get("token").getAsString();
    JsonObject ids = call("POST", "contacts",
        "{\"contacts\":[{\"name\":\"Ann\",\"phone_number\":\"0401\"},{\"name\":\"Bob\",\"phone_number\":\"0402\"}]}");
    annId = ids.getAsJsonArray("ids").get(0).getAsInt();
    bobId = ids.getAsJsonArray("ids").get(1).getAsInt();
    hikeId = call("POST", "activities", "{\"name\":\"Hike\",\"mobile_image_id\":1,\"contacts\":[" + annId + "],"
        + "\"check_in_enabled\":true,\"check_in_frequency\":\"01:00\",\"fall_detection_enabled\":true,"
        + "\"move_detection_enabled\":false}").get("id").getAsInt();

    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    LiveData<?> outcome = ViewModelProviders.of(login).get(AuthViewModel.class).loginWithCredentials(EMAIL, PASSWORD);
    awaitWorkers(() -> outcome.getValue() != null);
    // The screen's own view model factory, as Dagger injected it.
    Field factory = LoginActivity.class.getDeclaredField("viewModelFactory");
    factory.setAccessible(true);
    models = new ViewModelProvider(login, (ViewModelProvider.Factory) factory.get(login));
  }

  @After
  public void stopBackend() {
    backend.stop();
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
  public void profileEditReachesTheBackend() throws Exception {
    UserProfile profile = new UserProfile();
    profile.setFirstName("Samantha");
    models.get(ProfileViewModel.class).updateProfile(profile);

    awaitWorkers(() -> call("GET", "profile", null).toString().contains("\"first_name\":\"Samantha\""));
  }

  @Test
  public void contactDeleteReachesTheBackend() throws Exception {
    models.get(MembershipViewModel.class).updateMembership(new EmergencyContact(bobId, "Bob", "0402"));

    awaitWorkers(() -> !backendContacts().contains("\"Bob\""));
    assertTrue(backendContacts().contains("\"Ann\""));
  }

  @Test
  public void activityDeletedOnTheBackendIsRemovedLocally() throws Exception {
    startSignedIn();
    awaitWorkers(() -> rows("activities", null) == 1);
    call("DELETE", "activities/" + hikeId, null);

    Robolectric.setupService(FcmHandler.class).onMessageReceived(new RemoteMessage.Builder("tended@fcm")
        .addData("type", "ACTIVITIES").addData("id", String.valueOf(hikeId)).build());
    TestWorkManager.awaitIdle();

    assertEquals(0, rows("activities", null));
  }

  private String backendContacts() throws Exception {
    HttpURLConnection connection = open("GET", "contacts");
    return read(connection.getInputStream());
  }

  /** Rows of one of the app's Room tables. */
  private static long rows(String table, String selection) {
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("tended.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
      return DatabaseUtils.queryNumEntries(db, table, selection);
    }
  }

  /** A stand-in API call as the signed-in user; gives the reply's results. */
  private JsonObject call(String method, String path, String body) throws Exception {
    HttpURLConnection connection = open(method, path);
    if (body != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    return new Gson().fromJson(read(connection.getInputStream()), JsonObject.class).getAsJsonObject("results");
  }

  private HttpURLConnection open(String method, String path) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
    connection.setRequestMethod(method);
    if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
    return connection;
  }

  private static String read(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    return out.toString("UTF-8");
  }
}
