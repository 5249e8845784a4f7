/*
 * Turns connection state indexes and battery levels into text for the home screen's connection and
 * battery views.
 */
package app.home;

import android.annotation.SuppressLint;
import android.widget.TextView;

import tended.tended.R;

final class StatusTextHelper {

    static void setConnectionText(TextView view, int state) {

        // 4 is a display-only charging index supplied by callers; 0, 3, and 1 or 2 are connection
        // states. Any other value returns without touching the view, so the old text stays.
        final int STATE_CHARGING = 4;
        int text;

        switch (state) {
            case STATE_CHARGING:
                text = R.string.charging;
                break;
            case 0: // connected
                text = R.string.connected;
                break;
            case 3: // disconnected
                text = R.string.disconnected;
                break;
            case 1:
            case 2:
                text = R.string.connecting;
                break;
            default:
                return;
        }

        view.setText(text);
    }


    @SuppressLint("SetTextI18n")
    static void setBatteryText(TextView view, Integer level) {
        //Levels over 100 are shown with 100 subtracted
        String text;

        if (level == null) {
            text = "-";
        } else {
            // Example: 150 shows 50%, 100 shows 100%, and null shows a dash.
            if (level > 100) {
                level -= 100;
            }
            text = "" + level + "%";
        }

        view.setText(text);
    }
}
