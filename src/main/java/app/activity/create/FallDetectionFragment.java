/*
 * Yes/no step for fall detection. It restores a stored answer when none is chosen and enables Next
 * only after a choice. isSelected writes the answer together with a fall severity.
 */
package app.activity.create;

import android.view.View;

import app.flow.RadioChoiceFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;

public class FallDetectionFragment extends RadioChoiceFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_fall_detection_enabled;
    }

    @Override
    public int getTitleResId() {
        return R.string.fall_detector;
    }

    @Override
    public void onFlowShown() {
        View v = getView();
        if (v == null || flowListener == null) {
            return;
        }
        flowListener.setHeader(((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class));
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        if (a.getFallDetectionEnabled() != null && isNoneSelected()) {
            setYesSelected(a.getFallDetectionEnabled());
        }

        flowListener.setNextEnabled(!isNoneSelected());
    }

    @Override
    public boolean isSelected() {
        View root = getView();
        if (root == null) {
            return false;
        }

        boolean none = isNoneSelected();
        // Fails, storing nothing, when no answer is chosen or no listener is attached.
        if (!none && flowListener != null) {
            ActivityData data = (ActivityData) flowListener.getFlowData();
            data.setFallDetectionEnabled(isYesSelected());
            // Yes stores a fixed severity of 5 and no stores null, so the severity matches the
            // answer after this step.
            data.setFallSeverity(isYesSelected() ? 5 : null);
        } else {
            none = true;
        }

        return !none;
    }

}
