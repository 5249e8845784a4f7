/*
 * Time step for the no-motion period. When nothing is picked yet, onFlowShown fills the picker
 * from the stored text time, and Next stays off until a time exists. isSelected writes the string
 * from getTimeString back into the flow data.
 */
package app.activity.create;

import android.view.View;

import app.flow.TimePickerFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;

public class NoMotionTimeFragment extends TimePickerFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_no_motion_time;
    }

    @Override
    public int getTitleResId() {
        return R.string.motion_detection;
    }

    @Override
    public void onFlowShown() {
        View root = getView();
        if (root == null || flowListener == null) {
            return;
        }
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        flowListener.setHeader(a);
        if (a.getNoMoveTime() != null && !hasSelectedTime()) {
            String noMoveTime = a.getNoMoveTime();
            // Reads two-digit hours before a separator and minutes after it: "01:15" gives
            // setTime(1, 15). Any other layout makes substring or parseInt throw.
            setTime(Integer.parseInt(noMoveTime.substring(0, 2)), Integer.parseInt(noMoveTime.substring(3)));
        }
        flowListener.setNextEnabled(hasSelectedTime());
    }

    @Override
    public boolean isSelected() {
        View root = getView();
        if (root == null) {
            return false;
        }
        // Fails when no time is picked or no listener is attached.
        boolean error = !hasSelectedTime();
        if (!error) {
            if (flowListener != null) {
                String time = getTimeString();
                ActivityData data = (ActivityData) flowListener.getFlowData();
                data.setNoMoveTime(time);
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
        // True only when motion detection is stored as false; null or true both give false.
        return a.getMoveDetectionEnabled() != null && !a.getMoveDetectionEnabled();
    }
}
