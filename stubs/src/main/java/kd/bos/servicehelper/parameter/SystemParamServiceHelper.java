// Stand-in for the platform's SystemParamServiceHelper: an app's parameters from the settings ("<appId>.<key>").
// A value written as a JSON array comes back as the cached form, a list of maps; a value written "<entity>:id1,id2"
// comes back as the loaded form, multi-reference rows of that entity.
package kd.bos.servicehelper.parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.config.Settings;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;

public class SystemParamServiceHelper {

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> parameters = new HashMap<>();
        String prefix = appParam.getAppId() + ".";
        Properties all = Settings.read("appparam.properties");
        all.putAll(System.getProperties());
        for (String name : all.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                String key = name.substring(prefix.length());
                parameters.put(key, value(Settings.get(name)));
            }
        }
        return parameters;
    }

    private static Object value(String text) {
        String trimmed = text.trim();
        if (trimmed.startsWith("[")) {
            ArrayList<LinkedHashMap<String, Object>> rows = new ArrayList<>();
            for (Object item : JSON.parseArray(trimmed)) {
                LinkedHashMap<String, Object> row = new LinkedHashMap<>();
                ((JSONObject) item).forEach((k, v) -> row.put(k, v instanceof JSONObject ? new LinkedHashMap<>((JSONObject) v) : v));
                rows.add(row);
            }
            return rows;
        }
        int colon = trimmed.indexOf(':');
        if (colon > 0 && EntityMetadataCache.exists(trimmed.substring(0, colon))) {
            DynamicObjectType itemType = new DynamicObjectType("values");
            itemType.addProperty(new DynamicProperty("id", DynamicProperty.ID));
            itemType.addProperty(new BasedataProp("fbasedataid", trimmed.substring(0, colon)));
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(itemType, null);
            for (String id : trimmed.substring(colon + 1).split(",")) {
                if (!id.trim().isEmpty()) {
                    rows.addNew().set("fbasedataid_id", id.trim());
                }
            }
            return rows;
        }
        return trimmed;
    }
}
