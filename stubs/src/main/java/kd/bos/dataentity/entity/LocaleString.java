// Stand-in for the platform's LocaleString: language id (zh_CN, en_US...) to text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    /** The text in the language of the current request. */
    public LocaleString(String value) {
        put(currentLanguage(), value);
    }

    public LocaleString(Map<String, String> values) {
        super(values);
    }

    private static String currentLanguage() {
        return RequestContext.get().getLang().name();
    }

    /** The current language's text, else the Chinese text, else any text there is. */
    @Override
    public String getLocaleValue() {
        String value = get(currentLanguage());
        if (value == null || value.isEmpty()) {
            value = get("zh_CN");
        }
        if (value == null || value.isEmpty()) {
            for (String any : values()) {
                if (any != null && !any.isEmpty()) {
                    return any;
                }
            }
        }
        return value;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
