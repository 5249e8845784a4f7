package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.next;
import static tended.tended.TestHost.provided;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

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

import app.api.ApiService;
import app.auth.EmergencyContact;
import app.auth.HealthProfile;
import app.auth.UserProfile;
import app.login.LoginTest;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.LoginActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.activities.PairFlowActivity;
import tended.tended.activities.SignupActivity;
import tended.tended.activities.SignupCompleteActivity;
import tended.tended.activities.SingleEditActivity;
import tended.tended.activities.TutorialVideoActivity;
import tended.tended.utils.RoundedEditText;
import tended.tended.utils.flowview.UserFlowView;
import tended.tended.utils.ruler.RulerView;

/** Sign-up from the login screen through its pages to the screens after it, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignupTest.TaskStackStandIn.class)
public class SignupTest {
  @Rule public final TestHost host = new TestHost();

  @Test
  public void emailSignUpThroughAllPagesCreatesTheAccountThenShowsTutorialAndAfterSignUp() throws Exception {
    SignupActivity signup = emailSignup();
    basicDetails(signup, "Ann", "ann@example.com", "Secret123!", "Secret123!");
    await(() -> page(signup) == 1);
    birthDate(signup, 1990);
    signup.findViewById(R.id.signupSexFemaleCardOutline).performClick();
    next(signup);
    signup.findViewById(R.id.skip_for_now).performClick();
    ((RulerView) signup.findViewById(R.id.heightRulerView)).setValue(170);
    next(signup);
    ((RulerView) signup.findViewById(R.id.weightRulerView)).setValue(65);
    idle();
    // A round trip through stones and pounds keeps the weight.
    signup.findViewById(R.id.weightStoneRadioButton).performClick();
    idle();
    signup.findViewById(R.id.weightKgRadioButton).performClick();
    idle();
    next(signup);
    ((RoundedEditText) signup.findViewById(R.id.conditionsEditText)).setText("Asthma");
    next(signup);
    signup.findViewById(R.id.medicationNaCheckbox).performClick();
    ((RoundedEditText) signup.findViewById(R.id.allergiesEditText)).setText("Penicillin");
    next(signup);
    commonChoices(signup);
    signup.findViewById(R.id.contactAddButton).performClick();
    Intent contactForm = shadowOf(signup).getNextStartedActivity();
    SingleEditActivity contact = Robolectric.buildActivity(SingleEditActivity.class, contactForm).setup().get();
    ((EditText) contact.findViewById(R.id.createContactName)).setText("Bob");
    ((EditText) contact.findViewById(R.id.createContactCountryCode)).setText("44");
    ((EditText) contact.findViewById(R.id.createContactNumber)).setText("7700900123");
    next(contact);
    shadowOf(signup).receiveResult(contactForm, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
    next(signup);
    await(signup::isFinishing);

    ApiService api = provided("apiServiceProvider");
    UserProfile profile = api.getProfile().blockingGet().getResults();
    assertEquals("Ann ann@example.com f", profile.getFirstName() + " " + profile.getEmail() + " " + profile.getSex());
    HealthProfile health = api.getHealth().blockingGet().getResults();
    assertEquals("170 65.0 Asthma Penicillin", health.getHeight() + " " + health.getWeight() + " " + health.getExistingHealthConditions() + " " + health.getAllergies());
    List<EmergencyContact> contacts = api.getContacts().blockingGet().getResults();
    assertEquals("Bob", contacts.get(0).getName());

    // The tutorial opens on top of the after-sign-up screen, which lies over home.
    TutorialVideoActivity tutorial = Robolectric.buildActivity(TutorialVideoActivity.class,
        shadowOf(signup).getNextStartedActivity()).setup().get();
    Intent after = shadowOf(signup).getNextStartedActivity();
    assertEquals(MasterActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    tutorial.findViewById(R.id.tutorialBottomButton).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(tutorial.isFinishing());
    SignupCompleteActivity complete = Robolectric.buildActivity(SignupCompleteActivity.class, after).setup().get();
    complete.findViewById(R.id.pairingFlowButton).performClick();
    assertEquals(PairFlowActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void badDetailsShowTheirMessageAndStayOnThePage() throws Exception {
    backend.addUser("taken@example.com", "Secret123!");
    SignupActivity signup = emailSignup();
    Object[][] cases = {
        {"", "ann@example.com", "Secret123!", "Secret123!", R.id.inputLayoutFirstName, R.string.error_no_first_name},
        {"Ann", "ann@example.com", "secret", "secret", R.id.inputLayoutPassword, R.string.error_invalid_password},
        {"Ann", "ann@example.com", "Secret123!", "Secret123?", R.id.inputLayoutConfirmPassword, R.string.error_passwords_dont_match},
        {"Ann", "taken@example.com", "Secret123!", "Secret123!", R.id.inputLayoutEmail, R.string.error_email_taken}};
    for (Object[] c : cases) {
      basicDetails(signup, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
      TextInputLayout field = signup.findViewById((Integer) c[4]);
      await(() -> signup.getString((Integer) c[5]).equals(String.valueOf(field.getError())));
      assertEquals(0, page(signup));
    }
    basicDetails(signup, "Ann", "ann@example.com", "Secret123!", "Secret123!");
    await(() -> page(signup) == 1);
    birthDate(signup, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 15);
    assertEquals(signup.getString(R.string.error_invalid_date_of_birth_signup, 16), ShadowToast.getTextOfLatestToast());
    assertEquals(1, page(signup));
  }

  @Test
  public void newGoogleAccountWithBirthdayRejectedIsAskedItsBirthDateAndFinishes() throws Exception {
    Intent intent = LoginTest.googleLogIn("gia@example.com");
    SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
    birthDate(signup, 1985);
    signup.findViewById(R.id.signupSexMaleCardOutline).performClick();
    next(signup);
    for (int skipped = 0; skipped < 5; skipped++) {
      signup.findViewById(R.id.skip_for_now).performClick();
      idle();
    }
    commonChoices(signup);
    next(signup);
    await(signup::isFinishing);
    TestWorkManager.awaitIdle();
    assertEquals("1985-05-17 m", backend.profile("gia@example.com").get("birthday").getAsString() + " "
        + backend.profile("gia@example.com").get("sex").getAsString());
  }

  private static SignupActivity emailSignup() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.startRegisterFlow(null);
    return Robolectric.buildActivity(SignupActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
  }

  private static void basicDetails(SignupActivity signup, String name, String email, String password, String confirm) {
    ((EditText) signup.findViewById(R.id.signupFirstName)).setText(name);
    ((EditText) signup.findViewById(R.id.signupLastName)).setText("Lee");
    ((EditText) signup.findViewById(R.id.signupEmail)).setText(email);
    ((EditText) signup.findViewById(R.id.signupPassword)).setText(password);
    ((EditText) signup.findViewById(R.id.signupConfirmPassword)).setText(confirm);
    next(signup);
  }

  private static void birthDate(SignupActivity signup, int year) {
    ((DatePicker) signup.findViewById(R.id.dateOfBirthDatePicker)).updateDate(year, 4, 17);
    next(signup);
  }

  /** Blood type, microphone and terms pages. */
  private static void commonChoices(SignupActivity signup) {
    ((ViewGroup) signup.findViewById(R.id.bloodTypeFirstRow)).getChildAt(0).performClick();
    next(signup);
    signup.findViewById(R.id.createActivityNoButton).performClick();
    next(signup);
    signup.findViewById(R.id.termsCheckBox).performClick();
    signup.findViewById(R.id.privacyPolicyCheckbox).performClick();
    next(signup);
  }

  private static int page(SignupActivity signup) {
    return ((UserFlowView) signup.findViewById(R.id.signup_flow_view)).getCurrentIndex();
  }

  /** Starts a task stack's screens one by one, where Robolectric's Android would leave them unrecorded. */
  @Implements(TaskStackBuilder.class)
  public static class TaskStackStandIn {
    @RealObject private TaskStackBuilder stack;

    @Implementation
    protected void startActivities(Bundle options, UserHandle user) {
      ((Context) ReflectionHelpers.getField(stack, "mSourceContext")).startActivities(stack.getIntents(), options);
    }
  }
}
