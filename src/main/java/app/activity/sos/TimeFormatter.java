/*
 * Formats time values for display: a zero-padded hours:minutes clock, durations in milliseconds as
 * colon-separated clocks or unit-suffixed text, and an H:MM string as localized plural phrases.
 * formatDuration and formatDurationUnits pick the largest unit the duration strictly exceeds and
 * pass it to a private helper. Each helper shows that unit as a whole count and every lower unit
 * as the remainder within its parent. Numbers are formatted with the locale from
 * DateUtils.getLocale.
 */
package app.activity.sos;

import android.content.Context;
import android.content.res.Resources;

import java.util.concurrent.TimeUnit;

import tended.tended.R;

public final class TimeFormatter extends DateUtils {

    public static String formatClock (int hours, int mins) {
        StringBuilder rawTime = new StringBuilder();
        // Adds a leading zero only when the decimal form has one character; for example (7, 5)
        // gives 07:05 and (12, 30) gives 12:30.
        if (String.valueOf(hours).length() < 2) rawTime.append("0");
        rawTime.append(hours);
        rawTime.append(":");

        if (String.valueOf(mins).length() < 2) rawTime.append("0");

        rawTime.append(mins);
        return rawTime.toString();
    }

    public static String formatDuration(long durationMillis, Context context) {
        // The thresholds are strict, so exactly one day (86,400,000 ms) takes the hours clock and
        // shows 24:00:00, and exactly one hour (3,600,000 ms) takes the minutes clock and shows
        // 60:00.
        if (durationMillis > TimeUnit.DAYS.toMillis(1)) {
            return formatDaysClock(durationMillis, context);
        } else if (durationMillis > TimeUnit.HOURS.toMillis(1)) {
            return formatHoursClock(durationMillis, context);
        } else {
            return formatMinutesClock(durationMillis, context);
        }
    }

    public static String formatDurationUnits(long durationMillis, Context context) {
        if (durationMillis > TimeUnit.DAYS.toMillis(1)) {
            return formatDaysUnits(durationMillis, context);
        } else if (durationMillis > TimeUnit.HOURS.toMillis(1)) {
            return formatHoursUnits(durationMillis, context);
        } else if (durationMillis > TimeUnit.MINUTES.toMillis(1)){
            return formatMinutesUnits(durationMillis, context);
        } else {
            return formatSecondsUnits(durationMillis, context);
        }
    }

    public static String formatPluralTime(String time, Context context) {
        Resources resources = context.getResources();
        // Expects at least two colon-separated integer parts. A non-numeric part throws
        // NumberFormatException, and a missing part throws ArrayIndexOutOfBoundsException. For
        // example, 0:45 uses the minutes plural with 45, and 2:00 uses the hours plural with 2.
        String[] splitTime = time.split(":");

        int hours = Integer.parseInt(splitTime[0]);
        int mins = Integer.parseInt(splitTime[1]);

        if (hours == 0) {
            return resources.getQuantityString(R.plurals.time_string_minutes, mins ,mins);
        }
        if (mins == 0) {
            return resources.getQuantityString(R.plurals.time_string_hours, hours, hours);
        }
        // With both parts non-zero, the minutes value picks the plural form while both hours and
        // minutes are format arguments; for 1:30 the singular-hour plural is chosen for quantity
        // 30.
        if (hours == 1) {
            return resources.getQuantityString(R.plurals.time_string_singular_hour, mins, hours, mins);
        } else {
            return resources.getQuantityString(R.plurals.time_string_multiple_hour, mins, hours, mins);
        }
    }


    /**
     * Example: 90,061,000 ms (1 day, 1 hour, 1 minute and 1 second) formats as 01:01:01:01.
     */
    private static String formatDaysClock(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%02d:%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toDays(duration),
                TimeUnit.MILLISECONDS.toHours(duration) % TimeUnit.DAYS.toHours(1),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * %01d sets a minimum width of one, so values print unpadded; the same 90,061,000 ms gives 1d
     * 1h 1m 1s.
     */
    private static String formatDaysUnits(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%01dd %01dh %01dm %01ds",
                TimeUnit.MILLISECONDS.toDays(duration),
                TimeUnit.MILLISECONDS.toHours(duration) % TimeUnit.DAYS.toHours(1),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Hours are the total count, not taken modulo 24; 5,400,000 ms gives 01:30:00.
     */
    private static String formatHoursClock(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    private static String formatHoursUnits(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%01dh %01dm %01ds",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Minutes are the total count; 125,000 ms gives 02:05.
     */
    private static String formatMinutesClock(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    private static String formatMinutesUnits(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%01dm %01ds",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Seconds are the total, truncated toward zero, so 59,999 ms gives 59s.
     */
    private static String formatSecondsUnits(long duration, Context context) {
        return String.format(DateUtils.getLocale(context),
                "%01ds",
                TimeUnit.MILLISECONDS.toSeconds(duration));
    }
}
