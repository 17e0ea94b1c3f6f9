// Stand-in for the shared SCM library's DateUtil.
package kd.scm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static Date at(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /** The first moment of the day. */
    public static Date formatStartDate(Date date) {
        return at(date, 0, 0, 0, 0);
    }

    /** The last second of the day. */
    public static Date formatEndDate(Date date) {
        return at(date, 23, 59, 59, 0);
    }

    public static String date2str(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
