// Stand-in for the shared SCM library's ParamUtil: app parameters from the settings ("<appId>.<key>").
package kd.scm.common.util;

import kd.bos.config.Settings;

public class ParamUtil {

    public static String getSysCtrlParam(String appId, String key) {
        return Settings.get(appId + "." + key);
    }

    public static Object getParamObj(String appId, String key) {
        return Settings.get(appId + "." + key);
    }

    /** Null when the parameter is not set. */
    public static Boolean getBooleanParam(String appId, String key) {
        String value = Settings.get(appId + "." + key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }
}
