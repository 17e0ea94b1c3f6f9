// Stand-in for the shared SCM library's JacksonJsonUtil, on fastjson.
package kd.scm.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JacksonJsonUtil {

    /** Like a JSON reader, nothing to read (null or blank input) is an IOException. */
    public static <T> T fromJSON(String json, Class<T> type) throws IOException {
        if (json == null || json.trim().isEmpty()) {
            throw new IOException("No content to map due to end-of-input");
        }
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        return fromJSON(json, type);
    }
}
