/*
 * Gives flow steps a 24-hour time picker that starts at 00:00 and treats that value as no time
 * chosen. Each change enables the flow's next button only for a non-zero time. The picked hour and
 * minute survive recreation through the saved-state bundle.
 */
package app.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import app.activity.sos.TimeFormatter;

import tended.tended.R;
import tended.tended.utils.CustomTimePicker;
import tended.tended.utils.flowview.UserFlowView;

public abstract class TimePickerFragment extends FlowFragment implements UserFlowView.PreviousPageAware {

    private CustomTimePicker timePicker;

    protected String getTimeString() {
        // Hour and minute are handed to TimeFormatter.formatClock, which builds the string.
        return TimeFormatter.formatClock(timePicker.getHour(), timePicker.getMinute());
    }

    protected boolean hasSelectedTime() {
        // False before the view exists and for 00:00, so 00:00 counts as unset.
        return timePicker != null && (timePicker.getMinute() != 0 || timePicker.getHour() != 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            timePicker = root.findViewById(R.id.timePicker);
            timePicker.setIs24HourView(true);
            // Starts at zero so the step opens with no time chosen.
            timePicker.setTime(0, 0);
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Without a listener the picker still keeps the change; only the button state
                    // is skipped.
                    if (flowListener == null)
                        return;
                    flowListener.setNextEnabled(minute != 0 || hourOfDay != 0);
                }
            });
        }
        return root;
    }

    protected void setTime(int hours, int minutes) {
        timePicker.setTime(hours, minutes);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only once the view exists; otherwise the restore step reads the 0 defaults.
        if (timePicker != null) {
            outState.putInt("hour_key", timePicker.getHour());
            outState.putInt("minute_key", timePicker.getMinute());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null)
            return;

        // Missing keys default to 0, which hasSelectedTime treats as unset.
        int hour = savedInstanceState.getInt("hour_key", 0);
        int minute = savedInstanceState.getInt("minute_key", 0);
        // Runs after onCreateView reset the picker to 00:00, so the saved time replaces it.
        timePicker.setTime(hour, minute);
    }
}
