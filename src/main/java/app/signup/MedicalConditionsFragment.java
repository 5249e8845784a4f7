/*
 * Medical-conditions step with a free-text field and an N/A checkbox that disables the field.
 * Every text change, checkbox click and showing of the step re-evaluates Next through
 * isInputValid, which accepts non-empty text or a ticked checkbox. In signup mode isSelected
 * writes the conditions, or null, into the HealthProfile on the flow's
 * RegistrationRequest.Builder; in edit mode the account's HealthProfile prefills the views and
 * saveAnswer sends the answer to the view model.
 */
package app.signup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.auth.HealthProfile;
import app.auth.RegistrationRequest;
import app.di.ComponentMarker;
import app.activity.sos.FieldValidator;

import tended.tended.R;
import tended.tended.utils.RoundedEditText;
import tended.tended.utils.flowview.UserFlowView;

@ComponentMarker
public class MedicalConditionsFragment extends BaseSignupFragment
        implements BaseSignupFragment.SaveHandler, View.OnClickListener, TextWatcher {

    private RoundedEditText conditionsEditText;
    private CheckBox naCheckbox;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_medical_conditions;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.medical_conditions_description;
    }

    @Override
    public int getTitleResId() {
        return R.string.medical_conditions;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    @Override
    public void onFlowShown() {
        // Returns before touching any view when there is no flow listener; otherwise syncs the
        // field with the checkbox and Next with the input.
        if (flowListener == null) {
            return;
        }

        updateFieldEnabled();
        flowListener.setNextEnabled(isInputValid());
    }

    private void updateFieldEnabled() {
        conditionsEditText.setEnabled(!naCheckbox.isChecked());
    }

    @Override
    public void onValidationReset() {
        // Clears both views and sets the builder's conditions to null, creating and storing a
        // HealthProfile if the builder has none.
        conditionsEditText.setText("");
        naCheckbox.setChecked(false);
        RegistrationRequest.Builder flowData = (RegistrationRequest.Builder) flowListener.getFlowData();
        HealthProfile healthInfo = flowData.getHealthInfo() != null
                ? flowData.getHealthInfo() : new HealthProfile();
        healthInfo.setExistingHealthConditions(null);
        flowData.setHealthInfo(healthInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        conditionsEditText = result.findViewById(R.id.conditionsEditText);
        naCheckbox = result.findViewById(R.id.conditionsNaCheckbox);

        if (hasViewModel()) {
            getViewModel().getAccountInfo().observe(getViewLifecycleOwner(), new Observer<HealthProfile>() {
                @Override
                public void onChanged(HealthProfile o) {
                    setPendingValue(o);
                    // On first creation only, an absent condition ticks N/A through
                    // isFieldValidOrNa and disables the field; a present one is copied into the
                    // field.
                    if (savedInstanceState == null) {
                        boolean hasCondition = isFieldValidOrNa(o.getExistingHealthConditions(), naCheckbox);
                        if (hasCondition) {
                            conditionsEditText.setText(o.getExistingHealthConditions());
                        } else {
                            conditionsEditText.setEnabled(false);
                        }
                    }

                    // Next is recomputed here as well, because ticking the checkbox with
                    // setChecked does not go through onClick.
                    if (flowListener != null) {
                        flowListener.setNextEnabled(isInputValid());
                    }
                }
            });
        }

        conditionsEditText.setTextWatcher(this);
        naCheckbox.setOnClickListener(this);

        return result;
    }

    @Override
    public LiveData<Boolean> saveAnswer(Object answer) {
        HealthProfile healthProfile = (HealthProfile) answer;
        // With N/A ticked a single space is saved instead of the field text.
        String condition = naCheckbox.isChecked() ? " " : conditionsEditText.getText();
        healthProfile.setExistingHealthConditions(condition);
        return getViewModel().updateAccountInfo(healthProfile);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (flowListener != null) {
            flowListener.setNextEnabled(isInputValid());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private boolean isInputValid() {
        // Valid when the text passes FieldValidator's non-empty check or N/A is ticked; for
        // example, empty text with N/A ticked still enables Next.
        FieldValidator validator = new FieldValidator(conditionsEditText.getText());
        validator.checkNotEmpty();
        return validator.isValid()
                || naCheckbox.isChecked();
    }

    @Override
    public boolean isSelected() {
        if (!isInputValid()) {
            return false;
        }

        if (submitAnswer(this)) {
            return false;
        }

        RegistrationRequest.Builder flowData = (RegistrationRequest.Builder) flowListener.getFlowData();
        HealthProfile healthInfo = flowData.getHealthInfo() != null
                ? flowData.getHealthInfo() : new HealthProfile();

        // Null is stored both for N/A and for empty text; for example, N/A ticked while the field
        // still holds "asthma" stores null and clears the field, so the view and the flow data
        // agree.
        String conditions = naCheckbox.isChecked() ? null : conditionsEditText.getText().isEmpty() ? null : conditionsEditText.getText();
        if (conditions == null) {
            conditionsEditText.setText("");
        }
        healthInfo.setExistingHealthConditions(conditions);
        flowData.setHealthInfo(healthInfo);

        return true;
    }

    @Override
    public void onClick(View v) {

        // Only the N/A checkbox toggles the field's enabled state; Next is recomputed for any
        // click.
        if (v.getId() == R.id.conditionsNaCheckbox) {
            updateFieldEnabled();
        }

        UserFlowView.FlowCallbacks localFlowListener = flowListener;
        if (localFlowListener != null) {
            localFlowListener.setNextEnabled(isInputValid());
        }
    }
}
