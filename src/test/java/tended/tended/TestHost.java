package tended.tended;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.inject.Provider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendStandIn;
import tended.tended.activities.LoginActivity;
import tended.tended.application.TendedApplication;
import tended.tended.bluetooth.BluetoothService;

/**
 * What the phone gives the app and Robolectric doesn't: the backend (its stand-in on loopback, which
 * the app's URL setting is pointed at) and binding to the app's own Bluetooth service; and the steps
 * that the tests share: the app's providers, waiting for its threads, logging in on the login screen.
 * As a rule, it starts them on any free port before each test and stops them after it.
 */
public final class TestHost extends ExternalResource {
  /** The password of the accounts that logIn adds. */
  public static final String PASSWORD = "Secret123!";

  /** The backend stand-in as the last start made it, and the app's Bluetooth service that runs now. */
  public static BackendStandIn backend;
  public static BluetoothService bluetooth;

  @Override
  protected void before() throws IOException {
    start(0);
  }

  @Override
  protected void after() {
    bluetooth.onDestroy();
    backend.stop();
  }

  /**
   * What every test needs before the app runs: LocalBroadcastManager's process singleton dropped (it
   * stays bound to an earlier test's application), the backend stand-in on the given port (0: any free
   * one) with the app pointed at it, the synchronous WorkManager, and BluetoothService created as Android
   * would on the first bind, its binder handed to binders; an unbind, as on a phone, doesn't call
   * onServiceDisconnected.
   */
  public static BackendStandIn start(int port) throws IOException {
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    backend = BackendStandIn.start(port);
    System.setProperty("tended.api.url", backend.url());
    Application app = RuntimeEnvironment.getApplication();
    TestWorkManager.init(app);
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    createBluetooth();
    return backend;
  }

  /** Creates BluetoothService as Android does when none runs; the binds made from then on get its binder. */
  public static void createBluetooth() {
    Application app = RuntimeEnvironment.getApplication();
    org.robolectric.android.controller.ServiceController<BluetoothService> service =
        Robolectric.buildService(BluetoothService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
        service.get().onBind(new Intent(app, BluetoothService.class)));
    bluetooth = service.create().get();
  }

  /** What the DaggerAppComponent provider of that name gives, e.g. "sosControllerProvider". */
  @SuppressWarnings("unchecked")
  public static <T> T provided(String provider) {
    TendedApplication app = (TendedApplication) RuntimeEnvironment.getApplication();
    return ((Provider<T>) ReflectionHelpers.getField(app.component, provider)).get();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the condition holds. */
  public static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 1000; i++) {
      idle();
      if (condition.call()) return;
      Thread.sleep(10);
    }
    throw new AssertionError("timed out");
  }

  /** Idles the main looper, and lets the workers enqueued so far finish, until the condition holds. */
  public static void awaitWorkers(Callable<Boolean> condition) throws Exception {
    await(() -> {
      TestWorkManager.awaitIdle();
      return condition.call();
    });
  }

  /** Turns Bluetooth on and allows and turns on location, as scanning for the band needs. */
  public static void allowBluetooth() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
  }

  /** The login screen with its e-mail form shown. */
  public static LoginActivity emailForm() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.goToLoginFragment(null);
    idle();
    return login;
  }

  /** Adds an account to the stand-in and logs in on the login screen; gives the main screen's intent. */
  public static Intent logIn(BackendStandIn backend, String email) throws Exception {
    backend.addUser(email, PASSWORD);
    LoginActivity login = emailForm();
    ((EditText) login.findViewById(R.id.emailText)).setText(email);
    ((EditText) login.findViewById(R.id.passwordText)).setText(PASSWORD);
    login.findViewById(R.id.login_button).performClick();
    await(login::isFinishing);
    TestWorkManager.awaitIdle();
    return shadowOf(login).getNextStartedActivity();
  }

  /** Shows the main screen's tab of the given menu item. */
  public static void showTab(Activity main, int item) {
    ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
    idle();
  }

  /** The activity that the given one started last, created and shown. */
  public static Activity started(Activity from) throws Exception {
    idle();
    Intent intent = shadowOf(from).getNextStartedActivity();
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
        intent).setup().get();
  }

  /** Taps a flow screen's Next button. */
  public static void next(Activity flow) {
    idle();
    flow.findViewById(R.id.flow_next_button).performClick();
    idle();
  }

  /** A stand-in API call with the app's access token: the HTTP code, a space, and the reply. */
  public static String call(BackendStandIn backend, String method, String path, String body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
    connection.setRequestMethod(method);
    SharedPreferences prefs = provided("preferencesProvider");
    connection.setRequestProperty("Authorization", "Bearer " + prefs.getString("access_token", null));
    if (body != null) {
      connection.setDoOutput(true);
      connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    int code = connection.getResponseCode();
    return code + " " + new String((code < 400 ? connection.getInputStream() : connection.getErrorStream())
        .readAllBytes(), StandardCharsets.UTF_8);
  }
}
