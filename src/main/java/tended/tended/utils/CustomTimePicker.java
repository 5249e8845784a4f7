/*
 * A TimePicker that starts at 00:00 and routes hour and minute reads and writes either to the API
 * 23 accessors or, on older systems, to the deprecated current-hour and current-minute ones.
 */
package tended.tended.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context) {
        super(context);
        initTime();
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTime();
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTime();
    }

    private void initTime() {
        // Midnight in 24-hour terms: hour 0, minute 0.
        setTime(0, 0);
    }

    public void setTime(int hourOfDay, int minutes) {
        setHour(hourOfDay);
        setMinute(minutes);
    }

    @Override
    public int getHour() {
        // getHour and its siblings only exist on the framework TimePicker from API 23, so older
        // releases fall back to getCurrentHour.
        if (Build.VERSION.SDK_INT >= 23) {
            return super.getHour();
        }

        // getCurrentHour returns an Integer, which is unboxed here.
        return super.getCurrentHour();
    }

    @Override
    public int getMinute() {
        if (Build.VERSION.SDK_INT >= 23) {
            return super.getMinute();
        }

        return super.getCurrentMinute();
    }

    @Override
    public void setHour(int hour) {
        if (Build.VERSION.SDK_INT >= 23) {
            super.setHour(hour);
        } else {
            super.setCurrentHour(hour);
        }
    }

    @Override
    public void setMinute(int minute) {
        if (Build.VERSION.SDK_INT >= 23) {
            super.setMinute(minute);
        } else {
            super.setCurrentMinute(minute);
        }
    }
}
