/*
 * First and last name step. isSelected validates both names with InputValidators, shows each
 * failure on its TextInputLayout, and only then defers to submitAnswer. In edit mode saveAnswer
 * copies both names into the loaded UserProfile and sends it to updateProfile; in signup mode a
 * valid entry returns true without writing flow data here.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputLayout;

import app.auth.Outcome;
import app.auth.UserProfile;
import app.di.ComponentMarker;
import app.activity.sos.InputValidators;

import tended.tended.R;

@ComponentMarker
public class NameFragment extends BaseSignupFragment
        implements BaseSignupFragment.SaveHandler {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_name;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.please_enter_your_name;
    }

    @Override
    public int getTitleResId() {
        return R.string.name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        firstNameEditText = result.findViewById(R.id.signupFlowFirstName);
        lastNameEditText = result.findViewById(R.id.signupFlowLastName);
        firstNameLayout = result.findViewById(R.id.inputLayoutFirstName);
        lastNameLayout = result.findViewById(R.id.inputLayoutLastName);

        if (hasViewModel()) {
            getViewModel().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
                @Override
                public void onChanged(UserProfile userProfile) {
                    setPendingValue(userProfile);
                    // Names are copied from the profile only on first creation, so a recreated
                    // fragment keeps its restored text.
                    if (savedInstanceState == null) {
                        firstNameEditText.setText(userProfile.getFirstName());
                        lastNameEditText.setText(userProfile.getLastName());
                    }
                }
            });
        }

        return result;
    }

    @Override
    public LiveData<Boolean> saveAnswer(Object answer) {
        UserProfile profile = (UserProfile) answer;
        // The fields' current text overwrites both names on the loaded profile before
        // updateProfile.
        profile.setFirstName(firstNameEditText.getText().toString());
        profile.setLastName(lastNameEditText.getText().toString());

        return getViewModel().updateProfile(profile);
    }

    @Override
    public boolean isSelected() {

        // Both names are validated before any early return, so a failure in each field is reported
        // in the same pass.
        Outcome firstName = InputValidators.validateFirstName(firstNameEditText.getText().toString());
        Outcome lastName = InputValidators.validateLastName(lastNameEditText.getText().toString());
        boolean validationFailure = false;

        // Old errors are cleared first so a field fixed since the last attempt loses its message.
        clearErrors();

        // An Outcome whose isEnabled() is false marks the field as failed, and its code goes
        // through getString() for the message.
        if (!firstName.isEnabled()) {
            firstNameLayout.setError(getString(firstName.getCode()));
            validationFailure = true;
        }
        if (!lastName.isEnabled()) {
            lastNameLayout.setError(getString(lastName.getCode()));
            validationFailure = true;
        }
        if (validationFailure) {
            return false;
        }

        // In edit mode submitAnswer returns true and the save callback calls goBack, so false is
        // returned; without a view model this returns true.
        return !submitAnswer(this);
    }

    private void clearErrors() {
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
    }
}
