/*
 * Drives sign-in through three routes: email and password, Google Sign-In and Facebook Login. Each
 * route hands its input to AuthViewModel and observes the returned LiveData once before removing
 * the observer. Google and Facebook results come back through onActivityResult by request code and
 * end in handleLoginResult, which opens MasterActivity, starts SignupActivity or shows an error.
 * The Facebook route can pass through a date-of-birth screen, so the access token is kept in a
 * field and in the saved state to survive that step. onCreate must set the view model before any
 * handler runs, since every route reads it.
 */
package tended.tended.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Scope;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import com.google.android.gms.tasks.Task;

import app.di.ComponentMarker;
import app.activity.sos.DimensionUtils;
import app.auth.Outcome;
import app.auth.TaggedItem;
import app.login.LoginFragment;
import app.login.LoginSelectFragment;
import app.signup.DateOfBirthFragment;
import app.account.viewmodels.AuthViewModel;

import app.logging.CrashReporter;

import tended.tended.R;
import tended.tended.utils.EditLauncher;

@ComponentMarker
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Factory handed to ViewModelProviders in onCreate to build the AuthViewModel.
     */
    ViewModelProvider.Factory viewModelFactory;

    private AuthViewModel loginViewModel;
    private GoogleSignInClient googleSignInClient;
    /**
     * Token from the last successful Facebook login; it is reused when the date-of-birth screen
     * returns, and it is written to and read from the saved instance state.
     */
    private AccessToken facebookAccessToken;
    private CallbackManager callbackManager;
    /**
     * Request code the Facebook SDK uses for its login screen; onActivityResult compares against
     * it to forward results to callbackManager.
     */
    private int facebookLoginRequestCode;

    /**
     * Registers the Facebook callback, wires the button to start a login asking for public_profile
     * and email, and records the request code. callbackManager only receives results after this
     * has run, because onActivityResult forwards them to it.
     */
    public void setupFacebookButton(Button facebookSignInButton){

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Dialog errors are reported and shown as a toast, while a cancel does nothing.
                CrashReporter.error(new RuntimeException("Facebook login dialog exception", exception));
                showToast(R.string.facebook_unexpected_error);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored before handling so a later date-of-birth return can reuse
                // it.
                facebookAccessToken = loginResult.getAccessToken();
                handleFacebookLoginResult(loginResult);
            }
        });

        facebookSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> permsExp= Arrays.asList(new String[]{"public_profile","email"});
                // The SDK opens its own screen and delivers the result to onActivityResult, which
                // passes it to callbackManager and from there to onSuccess above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, permsExp);
            }
        });

        //get constant value of facebook login request code for later checking
        facebookLoginRequestCode=CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    /**
     * Checks the Facebook account through the view model before logging in. The progress dialog
     * created here is passed on to loginWithFacebookToken, so one dialog spans both steps.
     */
    protected void handleFacebookLoginResult(LoginResult loginResult) {
        ProgressDialog progressDialog = createProgressDialog();
        progressDialog.show();

        LiveData<Pair<String, Boolean>> emailLiveData = loginViewModel.checkFacebookEmail(loginResult);
        emailLiveData.observe(this, new Observer<Pair<String, Boolean>>() {
            @Override
            public void onChanged(Pair<String, Boolean> outcome) {
                // Removing the observer at once means only the first emitted value is handled,
                // even if the LiveData emits again.
                emailLiveData.removeObserver(this);

                // The first value is a status string and the second says whether login can go on
                // at once. "OK" with true logs in, "OK" with false asks for a date of birth, and
                // "NO_EMAIL" or any other status ends in an error dialog.
                switch (outcome.first) {
                    case "OK": {
                        // login with new facebook token
                        if (outcome.second) {

                            // continue login
                            loginWithFacebookToken(loginResult.getAccessToken(), null, progressDialog);

                        } else {
                            // The dialog is dismissed before leaving for the date-of-birth screen;
                            // a new one is made when that screen returns with result 17.
                            progressDialog.dismiss();
                            // put up date of birth activity
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("confirming_dob", true);
                            // Request code 16 is matched in onActivityResult, which calls
                            // loginWithFacebookToken with the returned intent so its
                            // user_dob_bundle extra reaches signup.
                            EditLauncher.startEditForResult(DateOfBirthFragment.class, LoginActivity.this, 16, bundle);
                        }
                        break;
                    }
                    case "NO_EMAIL": {
                        progressDialog.dismiss();
                        showErrorDialog(R.string.login_email_denied);
                        break;
                    }
                    default: {
                        progressDialog.dismiss();
                        showErrorDialog(R.string.facebook_email_check_error);
                    }
                }
            }
        });

    }

    /**
     * Logs in with a Facebook token and routes the outcome. resultIntent is null on the direct
     * path and is the date-of-birth screen's result intent on the other path.
     */
    private void loginWithFacebookToken(AccessToken facebookToken, Intent resultIntent, ProgressDialog progressDialog ) {
        // The call from onActivityResult passes a fresh dialog that is not yet shown, while the
        // direct path passes one that is already showing.
        if(!progressDialog.isShowing()) progressDialog.show();

        // loginExtras is never null, so the Facebook path always hands handleLoginResult a bundle,
        // empty when there was no date-of-birth result; the Google path passes null instead.
        Bundle loginExtras = new Bundle();
        if(resultIntent!=null) {
            loginExtras.putSerializable("user_dob_bundle",resultIntent.getSerializableExtra("user_dob_bundle"));
        }

        LiveData<TaggedItem> facebookLiveData = loginViewModel.loginWithFacebookToken(facebookToken);
        facebookLiveData.observe(this, new Observer<TaggedItem>() {
            @Override
            public void onChanged(TaggedItem result) {
                facebookLiveData.removeObserver(this);

                switch (result.getName()) {

                    case "TOKEN_REFRESHING": {
                        // A refreshing token is replaced by the SDK's current token and the call
                        // repeats with the same intent and dialog. It repeats again each time the
                        // view model reports refreshing.
                        facebookAccessToken = AccessToken.getCurrentAccessToken();
                        loginWithFacebookToken(facebookAccessToken, resultIntent, progressDialog);
                        break;
                    }
                    case "TOKEN_INVALID": {
                        if(progressDialog.isShowing()) progressDialog.dismiss();
                        showToast(R.string.facebook_login_error_toast);
                        break;
                    }
                    default: {
                        progressDialog.dismiss();
                        // Remaining statuses, including "OK", go through the shared handler
                        // together with the date-of-birth extras.
                        handleLoginResult(result, loginExtras);
                    }
                }
            }
        });
    }

    /**
     * Builds the fragment by reflection, which needs a public no-argument constructor, and swaps
     * it into fragment_layout. LoginSelectFragment is kept off the back stack, so back from it
     * reaches an empty stack and onBackPressed finishes the activity. Any other fragment is
     * pushed, so back returns to the previous one.
     */
    private <T extends Fragment> void showFragment(Class<T> fragment) {
        try {
            Fragment instance = fragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_layout, instance);
            // add to the backstack unless it's the main menu
            if (!(instance instanceof LoginSelectFragment)) {
                transaction.addToBackStack("fragment_change");
            }
            transaction.commit();
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflection failures are reported and the current fragment stays in place.
            CrashReporter.error(new RuntimeException("Exception when trying to instantiate new fragment class", e));
        }
    }

    private void startSignupActivity(ArrayList<String> rejectedPermissions, Bundle signupExtras) {
        Intent signupIntent = new Intent(this, SignupActivity.class);
        // REORDER_TO_FRONT brings an existing SignupActivity forward in the task rather than
        // stacking a second one.
        signupIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Both extras are optional: startRegisterFlow passes null for both, and the Google path
        // passes null extras.
        if (rejectedPermissions != null) {
            signupIntent.putStringArrayListExtra("rejected_permissions", rejectedPermissions);
        }
        if (signupExtras != null) {
            signupIntent.putExtra("user_dob_bundle", signupExtras);
        }

        startActivity(signupIntent);
    }

    /**
     * Maps the status name of a Google or Facebook login result to the next step. signupExtras is
     * null for Google and a bundle for Facebook.
     */
    private void handleLoginResult(TaggedItem result, Bundle signupExtras) {

        switch (result.getName()) {
            case "OK": {

                // For "OK", an enabled result leads to signup carrying the result's tags as
                // rejected_permissions, and a disabled one opens the main screen.
                if (result.isEnabled()) {
                    // Tags are copied into an ArrayList because putStringArrayListExtra takes only
                    // that type; null tags mean no extra is added.
                    ArrayList<String> rejectedPermissions = result.getTags() != null ? new ArrayList<>(result.getTags()) : null;
                    startSignupActivity(rejectedPermissions, signupExtras);
                } else {
                    openMasterActivity();
                }

                break;
            }
            case "USER_DUPLICATE": {
                showErrorDialog(R.string.user_duplicate_message);
                break;
            }
            case "NO_EMAIL": {
                showErrorDialog(R.string.login_email_denied);
                break;
            }
            // INVALID_AGE gets its own dialog instead of a toast.
            case "INVALID_AGE": {
                showDateOfBirthError();
                break;
            }
            case "NETWORK_ERROR":{
                showToast(R.string.error_internet_description);
                break;
            }
            case "SERVER_ERROR":{
                showToast(R.string.error_login_server_error);
                break;
            }
            // Any status not listed above gets a general error toast.
            default: {

                showToast(R.string.error_general_login);
            }
        }

    }

    /**
     * Shared error dialog whose OK button only closes it.
     */
    private void showErrorDialog(int messageResId){
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle(R.string.oops)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, null);

        errorDialog.create().show();
    }

    private void showToast(int messageResId){
        Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs only while onboarding is incomplete. It measures the display width in pixels, compares
     * it with 500 dp converted by DimensionUtils.dpToPx, and shows a warning whose OK button
     * clears the view model's settings.
     */
    private void checkScreenSize() {
        if(loginViewModel.isOnboardingComplete()) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // The comparison is strict, so a width equal to the converted value shows no warning.
        if (metrics.widthPixels > DimensionUtils.dpToPx(500.0F, getResources())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.screen_size_warning_title)
                    .setMessage(R.string.screen_size_warning_description)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginViewModel.clearSettings();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The dialog is created without being shown; each caller shows it and dismisses it.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.logging_in_progress));
        return progress;
    }

    /**
     * Order matters here. The view model must exist before checkScreenSize and the login check,
     * and the Google client must exist before clearExistingSessions signs it out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched from the launcher into a task that already has other activities, this
        // activity closes so the existing task is resumed rather than gaining a second login
        // screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        checkTlsSupport();

        loginViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(AuthViewModel.class);

        checkScreenSize();

        ViewCompat.setElevation(findViewById(R.id.fragment_layout), 12.0F);

        // An existing session goes straight to MasterActivity, which finishes this activity.
        if (loginViewModel.isLoggedIn()) {
            // already logged in
            openMasterActivity();
            return;
        }

        // On recreation the fragment manager restores the shown fragment, so only a fresh start
        // adds LoginSelectFragment.
        if (savedInstanceState == null) {
            showFragment(LoginSelectFragment.class);
        }

        // The same google_client_id string is used for both the ID token and the server auth code,
        // and an extra profile and birthday scope is requested.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_client_id))
                .requestServerAuthCode(getString(R.string.google_client_id))
                .requestScopes(new Scope("profile https://www.googleapis.com/auth/user.birthday.read"))
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Any leftover Google or Facebook session is cleared, so each login starts signed out.
        clearExistingSessions();
    }

    /**
     * Signs out first so a previous Google account is not reused without choosing. It then starts
     * the sign-in screen with request code 21, which onActivityResult handles.
     */
    private void startGoogleSignIn() {
        googleSignInClient.signOut();
        startActivityForResult(googleSignInClient.getSignInIntent(), 21);
    }

    /**
     * Starts sync before switching screens and finishes this activity, so back does not return to
     * login.
     */
    private void openMasterActivity() {
        loginViewModel.startSync();
        Intent myIntent = new Intent(this, MasterActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Below Lollipop, makes sure Google Play Services can be used and
     * creates an SSL engine from a TLSv1.2 context.
     */
    private void checkTlsSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                com.google.android.gms.security.ProviderInstaller.installIfNeeded(getApplicationContext());

                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException res) {
                // A repairable problem shows the Play Services dialog for that status code, with
                // -1 passed as its request code.
                GoogleApiAvailability.getInstance().showErrorDialogFragment(this, res.getConnectionStatusCode(), -1);
            } catch (GooglePlayServicesNotAvailableException rna) {
                showGoogleServicesUnavailableDialog();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                // The error is only reported; login continues either way.
                CrashReporter.error(new RuntimeException("SSL connection type error", e));
            }

        }
    }

    private void showGoogleServicesUnavailableDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.google_services_unavailable))
                .setMessage(getString(R.string.google_services_unavailable_desc))
                .setNeutralButton(getString(R.string.alert_i_understand), null)
                .show();
    }

    private void showDateOfBirthError() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.account_age)
                .setMessage(getString(R.string.error_google_date_of_birth, Integer.valueOf(16)))
                .setPositiveButton(R.string.ok, null);

        dialog.create().show();
    }

    /**
     * Must run after googleSignInClient is built, since it signs out through that client when a
     * previous Google account exists.
     */
    private void clearExistingSessions() {
        // clear any existing google session
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            googleSignInClient.signOut();
        }

        //clear existing facebook session
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the Facebook token lets the date-of-birth return still log in if the activity was
        // recreated in the meantime.
        if (facebookAccessToken != null) {
            outState.putParcelable("facebook_access_token", facebookAccessToken);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable gives null when no token was saved, which clears the field.
        facebookAccessToken = savedInstanceState.getParcelable("facebook_access_token");
    }

    public void goToLoginFragment(View view) {
        // Pushes LoginFragment onto the back stack, since only LoginSelectFragment is kept off it.
        showFragment(LoginFragment.class);
    }

    /**
     * Reads both fields as typed and observes the credential login once. An enabled outcome opens
     * the main screen; otherwise the outcome's code is used as a string resource for the toast.
     */
    public void handleLoginButtonClick(View view) {
        EditText emailText = findViewById(R.id.emailText);
        EditText passwordText = findViewById(R.id.passwordText);

        emailText.clearFocus();
        passwordText.clearFocus();

        ProgressDialog progressDialog = createProgressDialog();
        progressDialog.show();

        LiveData<Outcome> loginResultLiveData =
                loginViewModel.loginWithCredentials(emailText.getText().toString(), passwordText.getText().toString());
        loginResultLiveData.observe(this, new Observer<Outcome>() {
            @Override
            public void onChanged(Outcome outcome) {
                loginResultLiveData.removeObserver(this);
                progressDialog.dismiss();
                if (outcome.isEnabled()) {
                    openMasterActivity();
                } else {
                    showToast(outcome.getCode());
                }
            }
        });
    }

    /**
     * Dispatches on request code: 21 is the Google sign-in screen, 16 the date-of-birth screen and
     * facebookLoginRequestCode the Facebook SDK login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login with google
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            ProgressDialog progressDialog = createProgressDialog();
            progressDialog.show();
            // The task may hold a failed sign-in; the view model turns it into a TaggedItem for
            // handleLoginResult, with no signup extras.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            LiveData<TaggedItem> loginLiveData = loginViewModel.loginWithGoogle(task);
            loginLiveData.observe(this, new Observer<TaggedItem>() {
                @Override
                public void onChanged(TaggedItem result) {
                    loginLiveData.removeObserver(this);
                    progressDialog.dismiss();
                    handleLoginResult(result,null);
                }
            });
        }

        else if (requestCode == 16) {

            // Only result code 17 continues the login, using the stored token, the returned intent
            // and a fresh dialog; any other code shows a toast.
            if(resultCode == 17) {
                loginWithFacebookToken(facebookAccessToken, data, createProgressDialog());
            }
            else{
                showToast(R.string.facebook_dob_confirmation_toast);
            }
        }

        else if(requestCode==facebookLoginRequestCode) {
            // The callback manager routes this to the callback registered in setupFacebookButton.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Pops fragments while any are stacked; with an empty stack, which is the case on
        // LoginSelectFragment, it closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
        else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Google button is handled here; other clicks do nothing.
        if (view.getId() == R.id.google_sign_in_button) {
            startGoogleSignIn();
        }
    }

    public void startRegisterFlow(View view){
        startSignupActivity(null, null);
    }

}
