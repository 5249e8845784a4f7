/*
 * Height step backed by a ruler view. Ruler changes drive Next through isValidHeight, and a valid
 * value is stored as the HealthProfile height in the flow's RegistrationRequest.Builder. In edit
 * mode the account's HealthProfile seeds the ruler and becomes the pending value, and isSelected
 * saves through saveAnswer instead. The cm and feet radio buttons only switch the ruler's display
 * units.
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
import tended.tended.utils.flowview.UserFlowView;
import tended.tended.utils.ruler.HeightRulerView;
import tended.tended.utils.ruler.RulerView;

@ComponentMarker
public class HeightFragment extends BaseSignupFragment
        implements View.OnClickListener, BaseSignupFragment.SaveHandler, RulerView.ValueListener {

    private HeightRulerView ruler;
    private RadioButton cmRadioButton;
    private RadioButton feetRadioButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_height;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.how_tall_are_you;
    }

    @Override
    public int getTitleResId() {
        return R.string.height;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    /**
     * Detaches this fragment from ruler changes; onFlowShown attaches it again.
     */
    @Override
    public void onFlowHidden() {
        ruler.setRulerValueListener(null);
    }

    @Override
    public void onFlowShown() {
        if (ruler == null) {
            return;
        }
        // Reattaching lets ruler moves reach onValueChanged again, and Next is recomputed at once
        // from the current value instead of waiting for the next move.
        ruler.setRulerValueListener(this);

        if (flowListener != null) {
            flowListener.setNextEnabled(isValidHeight(ruler.getValue()));
        }
    }

    @Override
    public void onValidationReset() {
        // Resets the ruler to 0, recomputes Next through onValueChanged, and clears the stored
        // height with null. If getMinimum() is 0 or more, 0 fails the strict check in
        // isValidHeight, so Next ends up disabled.
        ruler.setValue(0);
        onValueChanged(0);
        saveHeight(null);
    }

    private void saveHeight(Integer value) {
        UserFlowView.FlowCallbacks flowCallbacks = flowListener;
        if (flowCallbacks == null) {
            return;
        }
        // The builder's existing HealthProfile is reused so other health fields on it are kept; a
        // new one is created only when none exists.
        RegistrationRequest.Builder builder = (RegistrationRequest.Builder) flowCallbacks.getFlowData();
        HealthProfile healthProfile = builder.getHealthInfo() == null
                ? new HealthProfile() : builder.getHealthInfo();

        healthProfile.setHeight(value);
        builder.setHealthInfo(healthProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView resolves the view model in edit mode, so hasViewModel below must come
        // after it.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        ruler = result.findViewById(R.id.heightRulerView);
        cmRadioButton = result.findViewById(R.id.heightCmRadioButton);
        feetRadioButton = result.findViewById(R.id.heightFeetRadioButton);

        cmRadioButton.setOnClickListener(this);
        feetRadioButton.setOnClickListener(this);

        if (hasViewModel()) {
            getViewModel().getAccountInfo().observe(getViewLifecycleOwner(), new Observer<HealthProfile>() {
                @Override
                public void onChanged(HealthProfile o) {
                    setPendingValue(o);

                    // The ruler is seeded only on first creation (no savedInstanceState) and only
                    // when the profile has a height.
                    if (savedInstanceState == null
                            && o.getHeight() != null) {
                        ruler.setValue(o.getHeight());
                    }
                }
            });
        }

        return result;
    }

    @Override
    public LiveData<Boolean> saveAnswer(Object answer) {
        HealthProfile healthProfile = (HealthProfile) answer;
        // Copies the ruler value into the loaded profile before sending it to updateAccountInfo.
        healthProfile.setHeight(ruler.getValue());
        return getViewModel().updateAccountInfo(healthProfile);
    }

    @Override
    public void onValueChanged(int value) {
        if (flowListener == null) {
            return;
        }

        flowListener.setNextEnabled(isValidHeight(value));
    }

    /**
     * The lower bound is exclusive and the upper inclusive: with minimum 100 and maximum 250, 100
     * fails while 101 and 250 pass.
     */
    private boolean isValidHeight(int value) {
        return value > ruler.getMinimum()
                && value <= ruler.getMaximum();
    }

    @Override
    public boolean isSelected() {

        if (!isValidHeight(ruler.getValue())) {
            return false;
        }

        // In edit mode the save runs asynchronously and its observer calls goBack on success, so
        // this returns false rather than reporting a finished step.
        if (submitAnswer(this)) {
            return false;
        }

        // Returns false without storing anything while getView() is null.
        if (getView() == null) {
            return false;
        }

        int height = ruler.getValue();
        if (flowListener != null
                && getContext() != null) {
            saveHeight(height);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The radio buttons are managed by hand: checking one unchecks the other before the ruler
        // switches units.
        if (id == R.id.heightCmRadioButton) {
            feetRadioButton.setChecked(false);
            ruler.showCentimeters();
        } else if (id == R.id.heightFeetRadioButton) {
            cmRadioButton.setChecked(false);
            ruler.showFeetInches();
        }
    }

}
