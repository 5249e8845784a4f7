package tended.tended.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

import app.auth.RegistrationRequest;
import app.di.ComponentMarker;
import app.account.viewmodels.SignUpViewModel;

import tended.tended.R;
import tended.tended.utils.flowview.SignupUserFlowView;
import tended.tended.utils.flowview.UserFlowView;

@ComponentMarker
public class SignupActivity extends BaseFlowActivity implements UserFlowView.FlowListener {
    androidx.lifecycle.ViewModelProvider.Factory viewModelFactory;

    private SignupUserFlowView signupFlowView;
    private SignUpViewModel viewModel;

    /**
     * Navigate to the next activities, passing along any signup extras.
     * @param extras - The signup extras.
     */
    private void navigateAfterSignup(ArrayList<Integer> extras) {
        // Setup the main intent that navigates to the master activity when the user completes signup.
        Intent masterIntent = new Intent(this, MasterActivity.class);
        // Add the signup complete activity to the back stack for the master activity.
        Intent signupCompleteIntent = new Intent(SignupActivity.this, SignupCompleteActivity.class);
        // Also navigate to the tutorial video activity.
        Intent tutorialIntent = new Intent(SignupActivity.this, TutorialVideoActivity.class);

        // NEW_TASK with CLEAR_TASK drops the existing task, so back from any of the new screens
        // can never return to the signup pages.
        masterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        tutorialIntent.putExtra("tutorial_uri_string", getString(R.string.tutorial_video_main));
        tutorialIntent.putExtra("tutorial_signup_flag", true);

        // The extras are attached only when present. SignupCompleteActivity reads them and passes
        // them on to MasterActivity if the user goes to pairing.
        if (extras != null) {
            masterIntent.putIntegerArrayListExtra("signup_extras", extras);
            signupCompleteIntent.putIntegerArrayListExtra("signup_extras", extras);
        }

        // Order sets the back stack: master at the bottom, signup complete in the middle, tutorial
        // on top. The tutorial shows first, and leaving it reveals signup complete, then master.
        TaskStackBuilder.create(this)
                .addNextIntent(masterIntent)
                .addNextIntent(signupCompleteIntent)
                .addNextIntent(tutorialIntent)
                .startActivities();
        finish();
    }

    /**
     * Display an alert dialog when the signup fails.
     * @param messageId - Text resource id for the message to show.
     */
    private void showSignupError(final int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);

        builder.setTitle(R.string.error_signup_title)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .create();
        builder.show();
    }


    /**
     * Pages of the flow read and fill the same builder held by the view model, so state survives
     * configuration changes.
     */
    @Override
    public RegistrationRequest.Builder getFlowData() {
        return viewModel.getSignUpState();
    }

    @Override
    public void finishFlow(int resultCode, Intent data) {
        // Show a loading overlay.
        final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this);

        progressDialog.setMessage(getText(R.string.creating_account));
        progressDialog.show();

        // Execute the signup function and display an error or navigate to the next page depending on the result.
        final LiveData<Pair<Boolean, ArrayList<Integer>>> signUpResult = viewModel.signUp();

        // The observer removes itself on the first result, so a later emission from the same
        // LiveData cannot navigate or show the error a second time.
        signUpResult.observe(this, new Observer<Pair<Boolean, ArrayList<Integer>>>() {
            @Override
            public void onChanged(Pair<Boolean, ArrayList<Integer>> result) {
                signUpResult.removeObserver(this);
                // Dismiss the progress dialog after the signup is completed.
                progressDialog.dismiss();

                // The dialog is dismissed before branching, so it never stays over either the next
                // screen or the error alert.
                boolean signUpSuccess = result.first;
                ArrayList<Integer> extras = result.second;

                if (signUpSuccess) {
                    navigateAfterSignup(extras);
                } else {
                    showSignupError(R.string.error_signup_failed);
                }
            }
        });
    }

    /**
     * Only when the flow view does not handle back (goBack returns false) does the default back
     * behaviour leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (!signupFlowView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        // Setup the view model for this activity.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SignUpViewModel.class);
        // The sign-up state must exist before setupFragments and before isSocialSignUp is checked.
        viewModel.ensureSignUpState();

        // Create the fragments.
        Bundle extras = getIntent().getExtras();
        ArrayList<String> rejectedPermissions = null;
        Bundle dobBundle = null;
        if (extras != null) {
            // A social sign-up ignores the rejected permissions and date of birth extras, and the
            // fragments are set up with nulls. With no extras at all, the same nulls are used.
            if (!viewModel.isSocialSignUp()) {
                rejectedPermissions = extras.getStringArrayList("rejected_permissions");
                dobBundle = extras.getBundle("user_dob_bundle");
            }
            viewModel.setupFragments(rejectedPermissions, dobBundle);
        } else {
            viewModel.setupFragments(rejectedPermissions, dobBundle);
        }

        // Get the dynamic view and assign the pager adapter to it.
        signupFlowView = findViewById(R.id.signup_flow_view);
        // The adapter asks the view model for its page count and pages, so setupFragments has to
        // run before this.
        SignupPagerAdapter pagerAdapter = new SignupPagerAdapter(getSupportFragmentManager());

        setupFlowView(savedInstanceState, signupFlowView, pagerAdapter);

        // Set the custom toolbar for this activity.
        setupToolbar(R.id.signup_toolbar);
        setHomeEnabled(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the signup state, then refresh the flow view.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            Parcelable signupState = savedInstanceState.getParcelable("signup_builder");

            if (signupState != null && viewModel != null) {
                viewModel.setSignUpState((RegistrationRequest.Builder) signupState);
            }
        }
        // Refresh after the builder is replaced so the pages show the restored values.
        signupFlowView.refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The builder is stored before super, which adds the adapter state and the page index in
        // BaseFlowActivity.
        if (viewModel != null && viewModel.getSignUpState() != null) {
            savedInstanceState.putParcelable("signup_builder", viewModel.getSignUpState());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Our adapter to store the signup fragments.
     */
    private class SignupPagerAdapter extends FragmentStatePagerAdapter {
        SignupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return viewModel.getFragmentCount();
        }

        @Override
        public Fragment getItem(int i) {
            return viewModel.getFragment(i);
        }
    }
}
