/*
 * Combined medication and allergies step in which each text field has its own N/A checkbox that
 * disables it. Next stays enabled only while both fields are satisfied, each by non-empty text or
 * its ticked checkbox, and text watchers, checkbox clicks and showing the step all feed
 * areFieldsValid. In signup mode isSelected writes both values into the HealthProfile on the
 * flow's RegistrationRequest.Builder; in edit mode the account's HealthProfile prefills the views
 * and saveAnswer pushes the edited profile to the view model.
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
public class MedicationAllergiesFragment extends BaseSignupFragment
        implements BaseSignupFragment.SaveHandler, View.OnClickListener, TextWatcher {

    private RoundedEditText medicationEditText;
    private CheckBox medicationNaCheckbox;
    private RoundedEditText allergiesEditText;
    private CheckBox allergiesNaCheckbox;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_medication_allergies;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.medication_allergies_description;
    }

    @Override
    public int getTitleResId() {
        return R.string.medication_and_allergies;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    @Override
    public void onFlowShown() {
        // Without a flow listener nothing is updated, including the fields' enabled state.
        if (flowListener == null) {
            return;
        }

        updateFieldsEnabled();
        flowListener.setNextEnabled(areFieldsValid());
    }

    /**
     * Each field is disabled exactly while its own checkbox is ticked; called when the step is
     * shown and on checkbox clicks.
     */
    private void updateFieldsEnabled() {
        allergiesEditText.setEnabled(!allergiesNaCheckbox.isChecked());
        medicationEditText.setEnabled(!medicationNaCheckbox.isChecked());
    }


    @Override
    public void onValidationReset() {
        // Clears both fields and checkboxes, then sets medication and allergies to null on the
        // builder's health profile.
        medicationEditText.setText("");
        allergiesEditText.setText("");
        medicationNaCheckbox.setChecked(false);
        allergiesNaCheckbox.setChecked(false);
        RegistrationRequest.Builder flowData = (RegistrationRequest.Builder) flowListener.getFlowData();
        HealthProfile healthInfo = flowData.getHealthInfo() != null
                ? flowData.getHealthInfo() : new HealthProfile();
        healthInfo.setMedication(null);
        healthInfo.setAllergies((String) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        medicationEditText = result.findViewById(R.id.medicationEditText);
        medicationNaCheckbox = result.findViewById(R.id.medicationNaCheckbox);
        allergiesEditText = result.findViewById(R.id.allergiesEditText);
        allergiesNaCheckbox = result.findViewById(R.id.allergiesNaCheckbox);

        if (hasViewModel()) {
            getViewModel().getAccountInfo().observe(getViewLifecycleOwner(), new Observer<HealthProfile>() {
                @Override
                public void onChanged(HealthProfile o) {
                    setPendingValue(o);
                    // Fields are prefilled only on first creation; each absent value ticks its own
                    // N/A box through isFieldValidOrNa and disables its field, independently of
                    // the other.
                    if (savedInstanceState == null) {
                        boolean hasMedication = isFieldValidOrNa(o.getMedication(), medicationNaCheckbox);
                        if (hasMedication) {
                            medicationEditText.setText(o.getMedication());
                        } else {
                            medicationEditText.setEnabled(false);
                        }
                        boolean hasAllergies = isFieldValidOrNa(o.getAllergies(), allergiesNaCheckbox);
                        if (hasAllergies) {
                            allergiesEditText.setText(o.getAllergies());
                        } else {
                            allergiesEditText.setEnabled(false);
                        }
                    }

                    // Recomputed here because ticking a box with setChecked does not reach
                    // onClick.
                    if (flowListener != null) {
                        flowListener.setNextEnabled(areFieldsValid());
                    }
                }
            });
        }

        allergiesNaCheckbox.setOnClickListener(this);
        medicationNaCheckbox.setOnClickListener(this);
        allergiesEditText.setTextWatcher(this);
        medicationEditText.setTextWatcher(this);

        return result;
    }

    @Override
    public LiveData<Boolean> saveAnswer(Object answer) {
        HealthProfile healthProfile = (HealthProfile) answer;
        // A field marked N/A is saved as a single space; otherwise its text is saved as typed.
        if (!medicationNaCheckbox.isChecked()) {
            healthProfile.setMedication(medicationEditText.getText());
        } else {
            healthProfile.setMedication(" ");
        }
        if (!allergiesNaCheckbox.isChecked()) {
            healthProfile.setAllergies(allergiesEditText.getText());
        } else {
            healthProfile.setAllergies(" ");
        }
        return getViewModel().updateAccountInfo(healthProfile);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (flowListener != null) {
            flowListener.setNextEnabled(areFieldsValid());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private boolean areFieldsValid() {
        // One FieldValidator is reused: setValue swaps in the medication text before the second
        // checkNotEmpty, and each result is read right after its own check.
        FieldValidator validator = new FieldValidator(allergiesEditText.getText());
        validator.checkNotEmpty();

        boolean isFieldValid = validator.isValid();

        validator.setValue(medicationEditText.getText(), true);
        validator.checkNotEmpty();
        boolean isMedicationValid = validator.isValid();

        // Each field passes on its text or its own N/A box, and both must pass: allergies empty
        // with N/A ticked and medication "aspirin" gives true, while medication empty with its box
        // unticked gives false.
        return (isFieldValid || allergiesNaCheckbox.isChecked())
                && (isMedicationValid || medicationNaCheckbox.isChecked());
    }

    @Override
    public boolean isSelected() {
        if (!areFieldsValid()) {
            return false;
        }

        // In edit mode the save is asynchronous and its success callback calls goBack, so false is
        // returned here instead.
        if (submitAnswer(this)) {
            return false;
        }

        RegistrationRequest.Builder flowData = (RegistrationRequest.Builder) flowListener.getFlowData();
        HealthProfile healthInfo = flowData.getHealthInfo() != null
                ? flowData.getHealthInfo() : new HealthProfile();

        // A field keeps its text only when its N/A box is unticked and the text is non-empty;
        // otherwise the view is cleared and null is stored, so a ticked box always wins over
        // leftover text.
        if (!medicationNaCheckbox.isChecked() && !medicationEditText.getText().isEmpty()) {
            healthInfo.setMedication(medicationEditText.getText());
        } else {
            medicationEditText.setText("");
            healthInfo.setMedication((String) null);
        }
        if (!allergiesNaCheckbox.isChecked() && !allergiesEditText.getText().isEmpty()) {
            healthInfo.setAllergies(allergiesEditText.getText());
        } else {
            allergiesEditText.setText("");
            healthInfo.setAllergies((String) null);
        }

        flowData.setHealthInfo(healthInfo);

        return true;
    }

    @Override
    public void onClick(View v) {

        // Either N/A checkbox re-syncs both fields; every click re-evaluates Next.
        if (v.getId() == R.id.allergiesNaCheckbox
                || v.getId() == R.id.medicationNaCheckbox) {
            updateFieldsEnabled();
        }

        UserFlowView.FlowCallbacks localFlowListener = flowListener;
        if (localFlowListener != null) {
            localFlowListener.setNextEnabled(areFieldsValid());
        }
    }
}
