/*
 * Sex selection step with two card outlines, where the selection is held only in the views: a card
 * is selected when its background is non-null, and selectSex sets one card's drawable while
 * clearing the other. hasSelection, saveAnswer, isSelected and onSaveInstanceState all read that
 * background state and map it to "m" or "f". In signup mode isSelected writes the value to the
 * flow's RegistrationRequest.Builder; in edit mode the loaded UserProfile preselects a card and
 * saveAnswer sends it to updateProfile.
 */
package app.signup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.auth.RegistrationRequest;
import app.auth.UserProfile;
import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.utils.flowview.UserFlowView;

@ComponentMarker
public class SexFragment extends BaseSignupFragment
        implements BaseSignupFragment.SaveHandler, View.OnClickListener {

    private FrameLayout maleCardOutline;
    private FrameLayout femaleCardOutline;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_sex;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.please_select_your_sex;
    }

    @Override
    public int getTitleResId() {
        return R.string.sex;
    }

    @Override
    public void onFlowShown() {
        if (flowListener == null) {
            return;
        }

        // Next reflects whether a card is already selected when the step is shown.
        flowListener.setNextEnabled(hasSelection());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        maleCardOutline = result.findViewById(R.id.signupSexMaleCardOutline);
        femaleCardOutline = result.findViewById(R.id.signupSexFemaleCardOutline);
        if (hasViewModel()) {
            getViewModel().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
                @Override
                public void onChanged(UserProfile userProfile) {
                    setPendingValue(userProfile);
                    if (savedInstanceState == null) {
                        // Any stored value other than "m" selects the female card.
                        selectSex(userProfile.getSex().equals("m"));
                    }
                }
            });
        }

        maleCardOutline.setOnClickListener(this);
        femaleCardOutline.setOnClickListener(this);

        return result;
    }

    @Override
    public LiveData<Boolean> saveAnswer(Object answer) {
        UserProfile userProfile = (UserProfile) answer;
        // Male when the male card has a background, otherwise "f".
        boolean isMaleSelected = maleCardOutline.getBackground() != null;
        String sex = isMaleSelected ? "m" : "f";
        userProfile.setSex(sex);

        return getViewModel().updateProfile(userProfile);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The choice lives only in card backgrounds, so it is saved here as "m" or "f" under
        // "selected_button"; nothing is written when neither card is selected.
        if (hasSelection()) {
            String button = maleCardOutline.getBackground() != null
                    ? "m" : "f";

            outState.putString("selected_button", button);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Reapplies the card chosen before recreation; a missing key changes nothing.
        if (savedInstanceState == null) {
            return;
        }
        String button = savedInstanceState
                .getString("selected_button");
        if (button != null) {
            selectSex(button.equals("m"));
        }
    }

    @Override
    public boolean isSelected() {

        // Edit mode is handled first: submitAnswer returns true and the save callback goes back,
        // so false is returned without checking the cards.
        if (submitAnswer(this)) {
            return false;
        }

        if (hasSelection()) {
            boolean isMale = maleCardOutline.getBackground() != null;
            String sex = isMale ? "m" : "f";

            // The builder is written only when flowListener and getContext() are non-null, but
            // true is still returned.
            if (flowListener != null
                    && getContext() != null) {
                RegistrationRequest.Builder builder = (RegistrationRequest.Builder) flowListener.getFlowData();
                builder.setSex(sex);
            }
            return true;
        }

        // The toast needs getContext(), so it is skipped when getContext() is null.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error_no_sex, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signupSexMaleCardOutline
                || v.getId() == R.id.signupSexFemaleCardOutline) {
            // Clicks from any other view are ignored.
            selectSex(v.getId() == R.id.signupSexMaleCardOutline);
        }
    }

    private boolean hasSelection() {
        // Both backgrounds null means no choice yet; selectSex keeps at most one of them non-null.
        return maleCardOutline.getBackground() != null
                || femaleCardOutline.getBackground() != null;
    }

    private void selectSex(boolean isMale) {
        // The unselected card gets a null background so that hasSelection and the "m"/"f" mapping
        // read the state correctly.
        Drawable selectedDrawable = getResources().getDrawable(R.drawable.card_edge);

        if (isMale) {
            maleCardOutline.setBackground(selectedDrawable);
            femaleCardOutline.setBackground(null);
        } else {
            maleCardOutline.setBackground(null);
            femaleCardOutline.setBackground(selectedDrawable);
        }

        UserFlowView.FlowCallbacks localFlowListener = flowListener;
        if (localFlowListener != null) {
            // Every selection enables Next, so Next is enabled after restoring or prefilling as
            // well as after a click.
            localFlowListener.setNextEnabled(true);
        }
    }
}
