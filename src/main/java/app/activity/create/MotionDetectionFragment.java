/*
 * Yes/no step for motion detection. It restores a stored answer when no button is chosen and keeps
 * Next off until one is. isSelected stores the answer in the flow data.
 */
package app.activity.create;

import android.view.View;

import app.flow.RadioChoiceFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;

public class MotionDetectionFragment extends RadioChoiceFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_motion_detection_enabled;
    }

    @Override
    public int getTitleResId() {
        return R.string.motion_detection;
    }

    @Override
    public void onFlowShown() {
        View v = getView();
        if (v == null || flowListener == null) {
            return;
        }
        flowListener.setHeader(((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class));
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        // A stored null leaves both buttons unchosen.
        if (a.getMoveDetectionEnabled() != null && isNoneSelected()) {
            setYesSelected(a.getMoveDetectionEnabled());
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
        // Fails when no answer is chosen or no listener is attached, and leaves the flow data as
        // it was.
        if (!none && flowListener != null) {
            ActivityData data = (ActivityData) flowListener.getFlowData();
            data.setMoveDetectionEnabled(isYesSelected());
            // Answering no clears the no-motion time, so a time picked after an earlier yes is
            // dropped.
            if (!isYesSelected()) {
                data.setNoMoveTime((String)null);
            }
        } else {
            none = true;
        }

        return !none;
    }

}
