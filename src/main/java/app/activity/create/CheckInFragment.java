/*
 * Yes/no step for check-in. It puts a stored answer into the radio buttons when none is chosen and
 * keeps Next off until one is. isSelected writes the answer to the flow data.
 */
package app.activity.create;

import android.view.View;

import app.flow.RadioChoiceFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;

public class CheckInFragment extends RadioChoiceFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_check_in_enabled;
    }

    @Override
    public int getTitleResId() {
        return R.string.check_in;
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
        if (a.getCheckInEnabled() != null && isNoneSelected()) {
            setYesSelected(a.getCheckInEnabled());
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
        // Fails when no answer is chosen or no listener is attached.
        if (!none && flowListener != null) {
            ActivityData data = (ActivityData) flowListener.getFlowData();
            data.setCheckInEnabled(isYesSelected());
            // Answering no clears the check-in frequency and the auto check-in value, so values
            // set after an earlier yes are not kept.
            if (!isYesSelected()) {
                data.setCheckInFrequency((String)null);
                data.setAutoCheckInEnabled((Boolean) null);
            }
        } else {
            none = true;
        }

        return !none;
    }

}
