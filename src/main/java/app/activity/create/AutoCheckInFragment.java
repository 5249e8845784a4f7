/*
 * Yes/no step for auto check-in. onFlowShown shows the activity as the header, restores an earlier
 * answer from the flow data and enables Next only once an answer is chosen. isSelected stores the
 * answer, and hasPreviousPage reports whether check-in was stored as off.
 */
package app.activity.create;

import android.view.View;

import app.flow.RadioChoiceFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.flowview.UserFlowView;

/**
 * A {@link RadioChoiceFragment} for whether auto check-in is enabled.
 */
public class AutoCheckInFragment extends RadioChoiceFragment implements UserFlowView.PreviousPageAware {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_auto_check_in_enabled;
    }

    @Override
    public int getTitleResId() {
        return R.string.auto_check_in;
    }

    @Override
    public void onFlowShown() {
        View v = getView();
        if (v == null || flowListener == null) {
            return;
        }
        flowListener.setHeader(((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class));
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        // Restores only while no button is chosen, so a choice made on this page survives coming
        // back to it.
        if (a.getAutoCheckInEnabled() != null && isNoneSelected()) {
            setYesSelected(a.getAutoCheckInEnabled());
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
        // Nothing is stored, and false is returned, when no answer is chosen or no listener is
        // attached.
        if (!none && flowListener != null) {
            ActivityData data = (ActivityData) flowListener.getFlowData();
            data.setAutoCheckInEnabled(isYesSelected());
        } else {
            none = true;
        }

        return !none;
    }

    @Override
    public boolean hasPreviousPage() {
        if (flowListener == null) {
            return false;
        }
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        // True only when check-in is stored as false; null or true both give false.
        return a.getCheckInEnabled() != null && !a.getCheckInEnabled();
    }
}
