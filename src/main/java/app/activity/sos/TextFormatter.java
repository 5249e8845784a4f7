package app.activity.sos;

import android.content.Context;

import java.util.List;

import tended.tended.R;

public final class TextFormatter {
    /**
     * Both null input and a formatting exception yield not_provided.
     */
    public static String formatOrFallback(Object object,
                                          Context context,
                                          int stringRes) {
        if (object == null) {
            return context.getString(R.string.not_provided);
        }

        try {
            return context.getString(stringRes, String.valueOf(object));
        } catch (Exception e) {
            return context.getString(R.string.not_provided);
        }
    }

    public static String orNotProvided(String string, Context context) {
        return validOrNotProvided(string, context, null);
    }

    /**
     * validStrings is an exclusion list: a present string that appears in it is replaced with
     * not_provided. A null list excludes nothing.
     */
    public static String validOrNotProvided(String string, Context context,
                                            List<String> validStrings) {
        if (isPresent(string) && (validStrings == null ||
            !validStrings.contains(string))) {
            return string;
        }

        return context.getString(R.string.not_provided);
    }

    /**
     * Only an exact single space counts as blank, so "  " is present.
     */
    public static boolean isPresent(String string) {
        return string != null && !string.isEmpty() && !string.equals(" ");
    }
}
