package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static tended.tended.TestHost.backend;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AuthSessionManager;
import app.account.viewmodels.AuthViewModel;
import app.account.viewmodels.ItemListViewModel;
import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.auth.Outcome;
import tended.tended.R;
import tended.tended.TestHost;

/**
 * The backend client as the app joins it (DaggerAppComponent's view models and repositories over
 * Retrofit, the call adapter and the stored tokens) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
  @Rule public final TestHost host = new TestHost();
  private AuthViewModel auth;
  private ItemListViewModel contacts;
  private AuthSessionManager session;

  @Before
  public void start() throws Exception {
    backend.addUser("ann@example.com", "secret1");
    ViewModelProvider.Factory models = TestHost.provided("viewModelFactoryProvider");
    auth = models.create(AuthViewModel.class);
    contacts = models.create(ItemListViewModel.class);
    session = TestHost.provided("authSessionManagerProvider");
  }

  @Test
  public void expiredAccessTokenIsRenewedAndTheCallRetried() throws Exception {
    await(auth.loginWithCredentials("ann@example.com", "secret1"));
    String expired = session.getAccessToken().getToken();
    backend.expireAccessTokens();
    ApiResponse reply = await(contacts.loadItem(new EmergencyContact("Bob", "+441234567890")));
    assertEquals("OK", reply.getStatus());
    assertNotEquals(expired, session.getAccessToken().getToken());
  }

  @Test
  public void networkFailureReachesTheCallerAsNetworkError() throws Exception {
    backend.stop();
    Outcome outcome = await(auth.loginWithCredentials("ann@example.com", "secret1"));
    assertEquals(Integer.valueOf(R.string.error_internet_description), outcome.getCode());
  }

  /** The value the view model posts from its io thread, once the main looper has delivered it. */
  private static <T> T await(LiveData<T> data) throws Exception {
    TestHost.await(() -> data.getValue() != null);
    return data.getValue();
  }
}
