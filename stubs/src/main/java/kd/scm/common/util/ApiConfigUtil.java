// Stand-in for the shared SCM library's ApiConfigUtil: whether the external ERP ("EAS") link is configured
// (settings eas.configured and eas.scm.configured).
package kd.scm.common.util;

import kd.bos.config.Settings;

public class ApiConfigUtil {

    public static boolean hasEASConfig() {
        return Boolean.parseBoolean(Settings.get("eas.configured", "false"));
    }

    public static boolean hasEASScmConfig() {
        return Boolean.parseBoolean(Settings.get("eas.scm.configured", "false"));
    }
}
