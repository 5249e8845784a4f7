/*
 * Time step for the check-in frequency. The stored value is a text time, which onFlowShown splits
 * into hours and minutes to fill the picker. isSelected writes the picked time back as the string
 * from getTimeString, and Next stays off until a time is picked.
 */
package app.activity.create;

import android.view.View;

import app.flow.TimePickerFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.flowview.UserFlowView;

public class CheckInFrequencyFragment extends TimePickerFragment implements UserFlowView.PreviousPageAware {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_check_in_frequency;
    }

    @Override
    public int getTitleResId() {
        return R.string.check_in;
    }

    @Override
    public void onFlowShown() {
        View root = getView();
        if (root == null || flowListener == null) {
            return;
        }
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        flowListener.setHeader(a);
        if (a.getCheckInFrequency() != null && !hasSelectedTime()) {
            String localTime = a.getCheckInFrequency();
            // Expects two-digit hours, one separator character, then minutes: "08:30" gives
            // setTime(8, 30). A shorter or non-numeric value makes substring or parseInt throw.
            setTime(Integer.parseInt(localTime.substring(0, 2)), Integer.parseInt(localTime.substring(3)));
        }
        flowListener.setNextEnabled(hasSelectedTime());
    }

    @Override
    public boolean isSelected() {
        View root = getView();
        if (root == null) {
            return false;
        }
        // Fails when no time is picked or no listener is attached, and leaves the stored frequency
        // unchanged.
        boolean error = !hasSelectedTime();
        if (!error) {
            if (flowListener != null) {
                String time = getTimeString();
                ActivityData data = (ActivityData) flowListener.getFlowData();
                data.setCheckInFrequency(time);
            } else {
                error = true;
            }
        }

        return !error;
    }

    @Override
    public boolean hasPreviousPage() {
        if (flowListener == null) {
            return false;
        }
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        // True only when check-in is stored as false.
        return a.getCheckInEnabled() != null && !a.getCheckInEnabled();
    }
}
