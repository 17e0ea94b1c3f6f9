// Stand-in for the shared SCM library's CommonUtil.
package kd.scm.common.util;

public class CommonUtil {

    /** The number the text holds, or 0 when it holds none. */
    public static long parseLong(Object value) {
        try {
            return value == null ? 0L : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
