package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.viewmodels.AuthViewModel;
import app.account.viewmodels.ItemListViewModel;
import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.auth.Outcome;
import stub.backend.BackendStandIn;
import tended.tended.R;
import tended.tended.activities.LoginActivity;

/**
 * The backend client as the app joins it (DaggerAppComponent's view models and repositories over
 * Retrofit, the call adapter and the stored tokens) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
  private BackendStandIn backend;
  private AuthViewModel auth;
  private ItemListViewModel contacts;
  private SharedPreferences prefs;

  @Before
  public void openLoginScreen() throws Exception {
    backend = BackendStandIn.start();
    System.setProperty("tended.api.url", backend.url());
    backend.addUser("ann@example.com", "secret1");
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    Field factory = LoginActivity.class.getDeclaredField("viewModelFactory");
    factory.setAccessible(true);
    ViewModelProvider models = ViewModelProviders.of(login, (ViewModelProvider.Factory) factory.get(login));
    auth = models.get(AuthViewModel.class);
    contacts = models.get(ItemListViewModel.class);
    prefs = login.getSharedPreferences(login.getString(R.string.preferences_file), Context.MODE_PRIVATE);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void logInStoresTheTokens() throws Exception {
    assertTrue(await(auth.loginWithCredentials("ann@example.com", "secret1")).isEnabled());
    assertNotNull(prefs.getString("access_token", null));
    assertNotNull(prefs.getString("refresh_token", null));
    assertEquals(3, prefs.getInt("login_method", -1));
  }

  @Test
  public void wrongPasswordShowsLoginUnsuccessful() throws Exception {
    Outcome outcome = await(auth.loginWithCredentials("ann@example.com", "wrong"));
    assertEquals(Integer.valueOf(R.string.login_unsuccessful), outcome.getCode());
    assertNull(prefs.getString("access_token", null));
  }

  @Test
  public void expiredAccessTokenIsRenewedAndTheCallRetried() throws Exception {
    await(auth.loginWithCredentials("ann@example.com", "secret1"));
    String expired = prefs.getString("access_token", null);
    backend.expireAccessTokens();
    ApiResponse reply = await(contacts.loadItem(new EmergencyContact("Bob", "+441234567890")));
    assertEquals("OK", reply.getStatus());
    assertNotEquals(expired, prefs.getString("access_token", null));
  }

  @Test
  public void networkFailureReachesTheCallerAsNetworkError() throws Exception {
    backend.stop();
    Outcome outcome = await(auth.loginWithCredentials("ann@example.com", "secret1"));
    assertEquals(Integer.valueOf(R.string.error_internet_description), outcome.getCode());
  }

  /** The value the view model posts from its io thread, once the main looper has delivered it. */
  private static <T> T await(LiveData<T> data) throws InterruptedException {
    for (int i = 0; i < 500 && data.getValue() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return data.getValue();
  }
}
