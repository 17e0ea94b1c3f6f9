// Stand-in for the platform's ECServiceSwitch: whether compensated services are on (setting ec.service.switch, off
// unless set).
package kd.bos.kdtx.sdk.ext.consumer;

import kd.bos.config.Settings;

public class ECServiceSwitch {

    public static boolean isOpened() {
        return Boolean.parseBoolean(Settings.get("ec.service.switch", "false"));
    }
}
