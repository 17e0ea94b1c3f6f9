// Stand-in for the platform's TimeServiceHelper: the server time is this machine's.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
