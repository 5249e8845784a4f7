/*
 * Sign-up page for body weight, entered on a ruler that shows kilograms or stone and pounds. Next
 * follows the ruler: onValueChanged and onFlowShown enable it only while the value is in range,
 * and the ruler notifies the page only while the page is shown. When a view model exists, its
 * account HealthProfile becomes the pending value and seeds the ruler. saveAnswer writes the ruler
 * value into that profile and saves it through the view model. isSelected copies the weight into
 * the registration builder once its checks pass.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.auth.HealthProfile;
import app.auth.RegistrationRequest;
import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.utils.ruler.RulerView;
import tended.tended.utils.ruler.WeightRulerView;

@ComponentMarker
public class WeightFragment extends BaseSignupFragment implements View.OnClickListener, BaseSignupFragment.SaveHandler, RulerView.ValueListener {

    private WeightRulerView weightRuler;
    private RadioButton kgRadioButton;
    private RadioButton stoneRadioButton;

    /**
     * Keeps any health data already in the builder and replaces only the weight; null clears it.
     * Does nothing without a flow listener.
     */
    private void saveWeight(Float weight) {
        if(flowListener == null) return;
        RegistrationRequest.Builder builder = (RegistrationRequest.Builder) flowListener.getFlowData();
        HealthProfile profile = builder.getHealthInfo() != null ? builder.getHealthInfo() : new HealthProfile();
        profile.setWeight(weight);
        builder.setHealthInfo(profile);
    }

    /**
     * The lower bound is exclusive and the upper inclusive: with a minimum of 30 and a maximum of
     * 200, 30 fails while 31 and 200 pass.
     */
    private boolean isInRange(int value) {
        return value > weightRuler.getMinimum() && value <= weightRuler.getMaximum();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_weight;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.how_much_do_you_weigh;
    }

    @Override
    public int getTitleResId() {
        return R.string.weight;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    /**
     * The ruler stops notifying this page here. The listener is set again in onFlowShown, which
     * also re-evaluates Next from the current value.
     */
    @Override
    public void onFlowHidden() {
        weightRuler.setRulerValueListener(null);
    }

    @Override
    public void onFlowShown() {
        // Called before the view exists: there is no ruler to attach yet.
        if(weightRuler == null) return;
        weightRuler.setRulerValueListener(this);
        if(weightRuler != null && flowListener != null) {
            flowListener.setNextEnabled(isInRange(weightRuler.getValue()));
        }
    }

    @Override
    public void onValidationReset() {
        // Zeroes the ruler, recomputes Next for 0 and removes the weight from the builder.
        weightRuler.setValue(0);
        onValueChanged(0);
        saveWeight(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        weightRuler = view.findViewById(R.id.weightRulerView);
        kgRadioButton = view.findViewById(R.id.weightKgRadioButton);
        stoneRadioButton = view.findViewById(R.id.weightStoneRadioButton);
        kgRadioButton.setOnClickListener(this);
        stoneRadioButton.setOnClickListener(this);
        if(hasViewModel()) {
            // Each change makes the profile the pending value. The ruler is seeded only on a fresh
            // view with no saved state and only when a weight exists, floored to a whole number,
            // so 72.8 becomes 72.
            getViewModel().getAccountInfo().observe(getViewLifecycleOwner(), new Observer<HealthProfile>() {
                @Override
                public void onChanged(HealthProfile healthProfile) {
                    setPendingValue(healthProfile);
                    if(savedInstanceState == null && healthProfile.getWeight() != null) {
                        weightRuler.setValue((int)Math.floor(healthProfile.getWeight()));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public LiveData<Boolean> saveAnswer(Object pendingValue) {
        // The pending value must be a HealthProfile, as set from the account observer; the weight
        // is the ruler's whole-number value stored as a float.
        HealthProfile profile = (HealthProfile) pendingValue;
        profile.setWeight((float)weightRuler.getValue());
        return getViewModel().updateAccountInfo(profile);
    }

    @Override
    public void onValueChanged(int value) {
        if(flowListener != null) {
            flowListener.setNextEnabled(isInRange(value));
        }
    }

    /**
     * Refuses to advance when the value is out of range or when submitAnswer(this) returns true.
     * Only after both checks is the weight copied into the
     * builder.
     */
    @Override
    public boolean isSelected() {
        if(!isInRange(weightRuler.getValue())) return false;
        if(submitAnswer(this)) return false;
        float weight = weightRuler.getValue();
        // The weight reaches the builder only while a flow listener and a context exist, yet true
        // is returned either way.
        if(flowListener != null && getContext() != null) {
            saveWeight(weight);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each button unchecks the other before switching the ruler's units.
        switch (id) {
            case R.id.weightKgRadioButton:
                stoneRadioButton.setChecked(false);
                weightRuler.showKilograms();
                break;
            case R.id.weightStoneRadioButton:
                kgRadioButton.setChecked(false);
                weightRuler.showStonePounds();
                break;
        }
    }
}
