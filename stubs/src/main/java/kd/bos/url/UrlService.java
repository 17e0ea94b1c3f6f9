// Stand-in for the platform's UrlService: the address of this installation (setting domain.contexturl).
package kd.bos.url;

import kd.bos.config.Settings;

public class UrlService {

    public static String getDomainContextUrl() {
        return Settings.get("domain.contexturl");
    }
}
