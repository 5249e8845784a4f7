package app.activity.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.provided;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.account.ActivityRepository;
import app.account.DeviceRegistry;
import app.account.LiveAudioPreferences;
import app.auth.DeviceRequest;
import io.reactivex.schedulers.Schedulers;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.EmergencyModeActiveActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.application.TendedApplication;
import tended.tended.bluetooth.WearableStandIn;
import tended.tended.bluetooth.WearableTest;
import tended.tended.fcm.FcmHandler;
import tended.tended.pojos.activities.Activity;

/**
 * SOS, live audio and push messages as the app joins them: the band stand-in's notified flag
 * reaches SosController as BluetoothService hands it on, pushes reach FcmHandler, the location
 * comes through the fused provider's callback, and the results land on the backend stand-in, in
 * the app's state and on the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearableStandIn.Shadow.class, instrumentedPackages = "com.polidea.rxandroidble2")
public class SosTest {
  @Rule public final TestHost host = new TestHost();
  private static final String EMAIL = "sos@example.com";
  private TendedApplication app;
  private SosController sos;
  private FcmHandler fcm;
  private Activity walk;

  @Before
  public void logInWithARunningActivity() throws Exception {
    backend.addUser(EMAIL, "secret1");
    app = (TendedApplication) RuntimeEnvironment.getApplication();
    DeviceRegistry registry = provided("deviceRegistryProvider");
    registry.login(new DeviceRequest.DeviceRequestBuilder().withEmail(EMAIL).withPassword("secret1").build())
        .subscribeOn(Schedulers.io()).blockingGet();
    ActivityRepository repo = provided("activityRepositoryProvider");
    Activity created = new Activity();
    created.setName("Walk");
    repo.insertActivity(created).subscribeOn(Schedulers.io()).blockingAwait();
    TestWorkManager.awaitIdle();
    walk = repo.getActivities().subscribeOn(Schedulers.io()).blockingFirst().get(0);
    repo.activateActivity(walk).subscribeOn(Schedulers.io()).blockingAwait();
    sos = provided("sosControllerProvider");
    fcm = Robolectric.buildService(FcmHandler.class).create().get();
  }

  @Test
  public void bandFlagRaisesSosWithTheLocationOpensTheEmergencyScreenAndItsClearingCancels() throws Exception {
    raiseSos();
    JsonObject emergency = backend.emergency(EMAIL);
    assertEquals(walk.getId(), emergency.get("activity_id").getAsInt());
    assertEquals(51.5, emergency.getAsJsonObject("location").get("lat").getAsDouble(), 0);
    assertEquals(EmergencyModeActiveActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    WearableStandIn.band().notify(WearableStandIn.UPDATE_FLAG, new byte[2]);
    await(() -> !sos.isSosMode());
    TestWorkManager.awaitIdle();
    assertFalse(backend.emergency(EMAIL).get("activated").getAsBoolean());
  }

  @Test
  public void deactivateClearsTheEmergencyAndReturnsToTheMainScreen() throws Exception {
    raiseSos();
    EmergencyModeActiveActivity screen = Robolectric.buildActivity(EmergencyModeActiveActivity.class).setup().get();
    ((ViewGroup) screen.findViewById(R.id.emergencyScreenStatusText).getParent()).getChildAt(2).performClick();
    await(() -> !sos.isEmergencyModeOn());
    TestWorkManager.awaitIdle();
    assertFalse(backend.emergency(EMAIL).get("activated").getAsBoolean());
    assertEquals(MasterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void pushedEmergencyStatesOpenAndCloseTheEmergencyScreen() throws Exception {
    deliver(push("type", "EMERGENCY", "id", String.valueOf(walk.getId()), "emergency_state", "True"));
    await(() -> sos.isSosMode());
    assertEquals(EmergencyModeActiveActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    EmergencyModeActiveActivity screen = Robolectric.buildActivity(EmergencyModeActiveActivity.class).setup().get();
    deliver(push("type", "EMERGENCY", "id", String.valueOf(walk.getId()), "emergency_state", "false"));
    await(screen::isFinishing);
    assertEquals(MasterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void liveAudioFetchesAVoiceTokenAndAnswersAnIncomingCall() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    ((LiveAudioPreferences) provided("liveAudioPreferencesProvider")).setLiveAudioEnabled(true);
    fcm.onNewToken("fcm-token-1");
    raiseSos();
    assertTrue(responderCallConnects());
    assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1)
        .extras.getCharSequence("android.text").toString().contains("+15550100"));
  }

  @Test
  public void withLiveAudioOffNothingRegistersAndInvitesAreDropped() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    fcm.onNewToken("fcm-token-1");
    raiseSos();
    assertFalse(responderCallConnects());
  }

  @Test
  public void profilePushRefreshesTheProfileFromTheBackend() throws Exception {
    backend.profile(EMAIL).addProperty("first_name", "Ann");
    deliver(push("type", "PROFILE"));
    TestWorkManager.awaitIdle();
    assertEquals("Ann", ((app.account.UserProfileRepository) provided("userProfileRepositoryProvider"))
        .observeProfile().subscribeOn(Schedulers.io()).blockingFirst().getFirstName());
  }

  @Test
  public void newFcmTokenReachesTheBackend() throws Exception {
    fcm.onNewToken("fcm-token-2");
    TestWorkManager.awaitIdle();
    assertEquals("fcm-token-2", backend.fcmToken(EMAIL));
  }

  /**
   * The band connects and its SOS button raises its update flag (BluetoothService calls startSos), and
   * the fused provider finds a fix.
   */
  private void raiseSos() throws Exception {
    TestHost.allowBluetooth();
    WearableTest.connect();
    WearableStandIn band = WearableStandIn.band();
    WearableStandIn.waitFor(() -> band.notifies(WearableStandIn.UPDATE_FLAG));
    band.notify(WearableStandIn.UPDATE_FLAG, new byte[] {1, 0});
    Location fix = new Location("fused");
    fix.setLatitude(51.5);
    fix.setLongitude(-0.12);
    fix.setAccuracy(5);
    fix.setTime(System.currentTimeMillis());
    LocationCallback fused = ReflectionHelpers.getField(provided("singleLocationProvider"), "locationCallback");
    fused.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    await(() -> sos.isSosMode());
    TestWorkManager.awaitIdle();
    idle();
  }

  /**
   * A responder calls, as a call invite pushed to the phone, and calls again while the invite is
   * dropped (before the app has registered for calls); true once the call shows as connected.
   */
  private boolean responderCallConnects() throws Exception {
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (int i = 0; i < 100 && shadowOf(notifications).getNotification(1) == null; i++) {
      deliver(push("twi_message_type", "twilio.voice.call", "twi_from", "+15550100", "twi_to", "client:sos"));
      Thread.sleep(20);
      idle();
    }
    return shadowOf(notifications).getNotification(1) != null;
  }

  private static RemoteMessage push(String... keyValues) {
    RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
    for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
    return message.build();
  }

  /** FCM hands messages to the service on a background thread. */
  private void deliver(RemoteMessage message) throws Exception {
    Thread thread = new Thread(() -> fcm.onMessageReceived(message));
    thread.start();
    thread.join();
  }
}
