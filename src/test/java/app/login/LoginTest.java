package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.emailForm;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.logIn;
import static tended.tended.TestHost.provided;
import static tended.tended.TestHost.showTab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.DatePicker;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.api.ApiService;
import app.auth.DeviceRequest;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.LoginActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.activities.SignupActivity;
import tended.tended.activities.SingleEditActivity;
import tended.tended.database.TendedDatabase;

/**
 * Sign-in, password reset and log-out from the login screen, on the backend stand-in. Google's and
 * Facebook's sign-in services are plain stand-ins here: their answers (an account with an id token,
 * a Facebook token, its e-mail from the Graph API) come where the served SDKs would deliver them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.FacebookGraphStandIn.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LoginTest {
  @Rule public final TestHost host = new TestHost();

  @Test
  public void emailLogInReachesHomeWithTokensStored() throws Exception {
    logIn(backend, "ann@example.com");
    SharedPreferences prefs = provided("preferencesProvider");
    assertEquals(3, prefs.getInt("login_method", 0));
    assertTrue(prefs.contains("access_token") && prefs.contains("refresh_token"));
  }

  @Test
  public void logInNeedsBothFieldsAndTheRightPassword() throws Exception {
    backend.addUser("bob@example.com", "secret12");
    LoginActivity login = emailForm();
    ((EditText) login.findViewById(R.id.emailText)).setText("bob@example.com");
    assertFalse(login.findViewById(R.id.login_button).isEnabled());
    ((EditText) login.findViewById(R.id.passwordText)).setText("wrong123");
    login.findViewById(R.id.login_button).performClick();
    await(() -> login.getString(R.string.login_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(login.isFinishing());
  }

  @Test
  public void resetRequestChecksTheAddressAndReachesTheBackend() throws Exception {
    backend.addUser("cat@example.com", "secret12");
    LoginActivity login = emailForm();
    login.findViewById(R.id.button_forgot_password).performClick();
    SingleEditActivity reset = Robolectric.buildActivity(SingleEditActivity.class,
        shadowOf(login).getNextStartedActivity()).setup().get();
    TextInputLayout field = reset.findViewById(R.id.inputLayoutEmail);
    for (Object[] attempt : new Object[][] {{"", R.string.error_no_email}, {"cat", R.string.error_invalid_email}}) {
      ((EditText) reset.findViewById(R.id.resetPasswordEmailEditText)).setText((String) attempt[0]);
      reset.findViewById(R.id.flow_next_button).performClick();
      assertEquals(reset.getString((Integer) attempt[1]), field.getError());
    }
    ((EditText) reset.findViewById(R.id.resetPasswordEmailEditText)).setText("cat@example.com");
    reset.findViewById(R.id.flow_next_button).performClick();
    await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    assertEquals(Arrays.asList("cat@example.com"), backend.passwordResets);
    ShadowDialog.getLatestDialog().dismiss();
    idle();
    assertTrue(reset.isFinishing());
  }

  @Test
  public void googleLogInOpensHomeForAKnownAccountAndSignUpForANewOne() throws Exception {
    ApiService api = provided("apiServiceProvider");
    api.loginWithGoogle(new DeviceRequest.DeviceRequestBuilder().withServerToken("dee@example.com").build()).blockingGet();
    assertEquals(MasterActivity.class.getName(), googleLogIn("dee@example.com").getComponent().getClassName());
    ((SharedPreferences) provided("preferencesProvider")).edit().clear().commit();
    Intent signup = googleLogIn("eve@example.com");
    assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
    assertTrue(signup.getStringArrayListExtra("rejected_permissions").contains("birthday"));
  }

  /** Signs in with Google: the account picker's answer is an account whose id token names the e-mail. */
  public static Intent googleLogIn(String email) throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.google_sign_in_button).performClick();
    shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().putExtra("googleSignInAccount", googleAccount(email)));
    await(() -> shadowOf(login).peekNextStartedActivity() != null);
    return shadowOf(login).getNextStartedActivity();
  }

  private static GoogleSignInAccount googleAccount(String email) {
    return ReflectionHelpers.callConstructor(GoogleSignInAccount.class, ClassParameter.from(int.class, 3),
        ClassParameter.from(String.class, "g-" + email), ClassParameter.from(String.class, email),
        ClassParameter.from(String.class, email), ClassParameter.from(String.class, null),
        ClassParameter.from(Uri.class, null), ClassParameter.from(String.class, null),
        ClassParameter.from(long.class, Long.MAX_VALUE / 1000), ClassParameter.from(String.class, "g-" + email),
        ClassParameter.from(List.class, new ArrayList<>()), ClassParameter.from(String.class, null),
        ClassParameter.from(String.class, null));
  }

  @Test
  public void facebookLogInOpensHomeForAKnownAccountAndConfirmsTheBirthDateOfANewOne() throws Exception {
    ApiService api = provided("apiServiceProvider");
    api.loginWithFacebook(new DeviceRequest.DeviceRequestBuilder().withServerToken("fay@example.com").build()).blockingGet();
    LoginActivity login = facebookLogIn("fay@example.com");
    await(() -> shadowOf(login).peekNextStartedActivity() != null);
    assertEquals(MasterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

    ((SharedPreferences) provided("preferencesProvider")).edit().clear().commit();
    LoginActivity newcomer = facebookLogIn("gus@example.com");
    await(() -> shadowOf(newcomer).peekNextStartedActivity() != null);
    Intent confirm = shadowOf(newcomer).getNextStartedActivity();
    SingleEditActivity dob = Robolectric.buildActivity(SingleEditActivity.class, confirm).setup().get();
    ((DatePicker) dob.findViewById(R.id.dateOfBirthDatePicker)).updateDate(1990, 4, 17);
    dob.findViewById(R.id.flow_next_button).performClick();
    assertTrue(dob.isFinishing());
    shadowOf(newcomer).receiveResult(confirm, shadowOf(dob).getResultCode(), shadowOf(dob).getResultIntent());
    await(() -> shadowOf(newcomer).peekNextStartedActivity() != null);
    Intent signup = shadowOf(newcomer).getNextStartedActivity();
    assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
    assertTrue(signup.getBundleExtra("user_dob_bundle").containsKey("user_dob_bundle"));
  }

  /** Taps the Facebook button; Facebook's log-in activity answers with a token that names the e-mail. */
  private static LoginActivity facebookLogIn(String email) throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.facebook_sign_in_button).performClick();
    Intent started = shadowOf(login).getNextStartedActivity();
    Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    AccessToken token = new AccessToken(email, FacebookSdk.getApplicationId(), "fb-" + email,
        Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
    Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"),
        "createTokenResult", ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
    shadowOf(login).receiveResult(started, Activity.RESULT_OK,
        new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
    return login;
  }

  @Test
  public void logOutReturnsToLoginWithLocalDataCleared() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, logIn(backend, "hal@example.com")).setup().get();
    TestWorkManager.awaitIdle();
    TendedDatabase database = provided("databaseProvider");
    assertTrue(count(database, "user_details") + count(database, "defaults") > 0);
    showTab(master, R.id.main_menu_action_settings);
    master.findViewById(R.id.settingsItemLogout).performClick();
    await(() -> shadowOf(master).peekNextStartedActivity() != null);
    assertEquals(LoginActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    SharedPreferences prefs = provided("preferencesProvider");
    assertFalse(prefs.contains("access_token") || prefs.contains("refresh_token") || prefs.contains("login_method"));
    assertEquals(0, count(database, "user_details") + count(database, "defaults"));
  }

  private static int count(TendedDatabase database, String table) {
    try (android.database.Cursor cursor = database.query("select count(*) from " + table, null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
  }

  /** Facebook's Graph API: "me" answers the e-mail of the account that the stand-in token names. */
  @Implements(GraphRequest.class)
  public static class FacebookGraphStandIn {
    @RealObject private GraphRequest request;

    @Implementation
    public GraphRequestAsyncTask executeAsync() throws Exception {
      AccessToken token = request.getAccessToken() != null ? request.getAccessToken() : AccessToken.getCurrentAccessToken();
      if (token == null || !"me".equals(request.getGraphPath())) return null;
      JSONObject me = new JSONObject().put("id", token.getUserId()).put("email", token.getToken());
      request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me));
      return null;
    }
  }
}
