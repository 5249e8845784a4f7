package app.activity.sos;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility functions for working with dates
 */
public class DateUtils {
    /**
     * Return the index of a Calendar day value
     *
     * @param calendarDay a Calendar.MONDAY-style day value
     * @return the index, starting at 0 for Monday
     */
    public static int toMondayFirstIndex(int calendarDay) {
        // Calendar counts SUNDAY as 1 and MONDAY as 2. So MONDAY (2) maps to 0, SATURDAY (7) maps
        // to 5, and SUNDAY (1) is moved to the end as 6.
        return calendarDay == Calendar.SUNDAY ? 6 : calendarDay - 2;
    }

    /**
     * Return the suffix for the day of the month
     *
     * @param dayOfMonthString the day of month
     *
     * @return determined suffix, th, st, nd or rd
     */
    private static String ordinalSuffix(String dayOfMonthString) {
        final String suffix;
        int dayOfMonth = Integer.parseInt(dayOfMonthString);

        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3. For example, 11 gives "th"
        // while 21 gives "st" and 22 gives "nd".
        if (dayOfMonth >= 11 && dayOfMonth <= 13) {
            suffix = "th";
        } else {
            switch (dayOfMonth % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }

        return suffix;
    }

    /**
     * Return the date as a string in long format with the day of month followed
     * by the suffix, for example 25th November 2017.
     *
     * @param date the date to format
     *
     * @return the date as a string in long format with the day of month
     * followed by the day-specific suffix
     */
    public static String formatLongDateOrdinal(Date date, Context context) {
        Locale locale = DateUtils.getLocale(context);
        String defaultDateString = new SimpleDateFormat("d MMMM yyyy", locale).format(date);
        // With "d" the day has one or two digits. For example, "5 November 2017" yields "5 " and
        // then "5", while "25 November 2017" yields "25".
        String dayOfMonthString = defaultDateString.substring(0, 2)
                .replaceAll("\\s+", "");

        String suffix = ordinalSuffix(dayOfMonthString);

        // The suffix is inserted right after the day digits. For example, "25 November 2017"
        // becomes "25th November 2017".
        return defaultDateString.substring(0, dayOfMonthString.length())
                + suffix
                + defaultDateString.substring(dayOfMonthString.length(), defaultDateString.length());
    }

    /**
     * Return a calendar from data contained in DatePicker
     * @param datePicker the date picker widget
     * @return the date as a Calendar
     */
    public static Calendar getCalendarFromPicker(DatePicker datePicker) {
        int dayOfMonth = datePicker.getDayOfMonth();
        // DatePicker returns 0 if January, 11 if December
        int monthOfYear = datePicker.getMonth();
        int year = datePicker.getYear();
        Calendar calendar = Calendar.getInstance();

        // Hour, minute and second keep the current time from getInstance; only the date is taken
        // from the picker.
        calendar.set(year, monthOfYear, dayOfMonth);

        return calendar;
    }

    /**
     * Return start of a given Calendar day:
     * 00:00:00 AM
     *
     * @param calendar the given Calendar day
     *
     * @return a Calendar with the start of the given Calendar day
     */
    public static Calendar startOfDay(Calendar calendar) {
        // The input is cloned so the caller's Calendar is left unchanged.
        Calendar calendarStart = (Calendar) calendar.clone();
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);

        return calendarStart;
    }

    /**
     * Return a date object for an ISO date string
     *
     * @param dateString the date string to parse
     *                   in ISO 8601 format
     *
     * @return the parsed date object or null if the date string can't be parsed
     */
    public static Date parseIsoDate(String dateString, Context context) {
        Locale locale = DateUtils.getLocale(context);
        SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);

        try {
            return endDateFormat.parse(dateString);
        } catch (NullPointerException | ParseException e) {
            return null;
        }
    }

    public static Locale getLocale(Context context) {
        int SDK_INT = Build.VERSION.SDK_INT;
        Configuration configuration = context.getResources().getConfiguration();

        // From Android N the configuration holds a locale list, and its first entry is used. Older
        // versions only have the single locale field.
        if (SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }

        return configuration.locale;
    }

    /**
     * Return an ISO date string for a date object
     *
     * @param date the date object to format
     *
     * @return an ISO 8601 formatted date string
     */
    public static String formatIsoDate(Date date, Context context) {
        Locale locale = DateUtils.getLocale(context);
        SimpleDateFormat intervalStartFormat = new SimpleDateFormat("yyyy-MM-dd", locale);

        return intervalStartFormat.format(date);
    }
}
