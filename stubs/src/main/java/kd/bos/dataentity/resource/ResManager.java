// Stand-in for the platform's ResManager: returns the default text, with {0}/{1}... or %1/%2... filled.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * This stub ignores key and module, which the platform uses to look up the translated text.
     */
    public static String loadKDString(String text, String key, String module, Object... params) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                text = text.replace("{" + i + "}", String.valueOf(params[i]));
            }
        }
        return text;
    }

    public static String loadResFormat(String text, String key, String module, Object... params) {
        if (params != null) {
            for (int i = params.length; i >= 1; i--) {
                text = text.replace("%" + i, String.valueOf(params[i - 1]));
            }
        }
        return text;
    }
}
