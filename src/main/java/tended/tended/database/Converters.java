/*
 * Converts Uri, Date and UUID values to strings or epoch-millisecond longs and back; the Uri and
 * Date pairs pass null through as null.
 */
package tended.tended.database;

import android.net.Uri;

import java.util.Date;
import java.util.UUID;

public final class Converters {
    public Uri stringToUri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    /**
     * Stores epoch milliseconds, which timestampToDate turns back into the same instant.
     */
    public Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public String uriToString(Uri value) {
        return value == null ? null : value.toString();
    }

    public String uuidToString(UUID uuid) {
        return uuid.toString();
    }

    public Date timestampToDate(Long time) {
        return time == null ? null : new Date(time);
    }

    public UUID stringToUuid(String uuid) { return UUID.fromString(uuid); }
}
