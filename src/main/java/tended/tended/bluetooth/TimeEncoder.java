/*
 * Packs Calendar fields into little-endian byte arrays: a 2-byte time zone record and a 10-byte
 * date-time record.
 */
package tended.tended.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public final class TimeEncoder {
  static byte[] encodeTimeZone(Calendar tz) {
    // Offsets are counted in 15-minute steps. A +5:30 zone is 19800000 ms, and 19800000 / 1000 /
    // 60 / 15 = 22; one hour of DST gives 4.
    int timeZone = tz.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 15;
    int dstOffset = tz.get(Calendar.DST_OFFSET) / 1000 / 60 / 15;

    return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put((byte) timeZone).put((byte) dstOffset).array();
  }

  static byte[] encodeDateTime(Calendar rtcCalendar, byte flags) {
    int month = rtcCalendar.get(Calendar.MONTH) + 1;
    int dayOfWeek = rtcCalendar.get(Calendar.DAY_OF_WEEK);

    // Calendar numbers Sunday as 1 and Monday as 2; this shifts the range to Monday = 1 through
    // Sunday = 7.
    if (dayOfWeek == 1) {
      dayOfWeek = 7;
    } else {
      dayOfWeek--;
    }

    // Scales 0–999 ms into 0–254, roughly 1/256-second units; for example, 500 ms gives 127.
    int subSecond = (int) (rtcCalendar.get(Calendar.MILLISECOND) * 0.255f);

    return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putShort((short) rtcCalendar.get(Calendar.YEAR))
               .put((byte) month).put((byte) rtcCalendar.get(Calendar.DAY_OF_MONTH))
               .put((byte) rtcCalendar.get(Calendar.HOUR_OF_DAY)).put((byte) rtcCalendar.get(Calendar.MINUTE))
               .put((byte) rtcCalendar.get(Calendar.SECOND)).put((byte) dayOfWeek).put((byte) subSecond).put(flags)
               .array();
  }
}
