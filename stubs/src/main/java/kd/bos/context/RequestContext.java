// Stand-in for the platform's RequestContext: who and where the current request is, read from the settings
// (user.id, org.id, account.id, lang, trace.id, client, login.ip).
package kd.bos.context;

import kd.bos.config.Settings;
import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return Settings.get("user.id");
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public long getOrgId() {
        return Long.parseLong(Settings.get("org.id"));
    }

    public String getAccountId() {
        return Settings.get("account.id");
    }

    public Lang getLang() {
        return Lang.valueOf(Settings.get("lang", "zh_CN"));
    }

    public String getTraceId() {
        return Settings.get("trace.id");
    }

    public String getClient() {
        return Settings.get("client");
    }

    public String getLoginIP() {
        return Settings.get("login.ip");
    }
}
