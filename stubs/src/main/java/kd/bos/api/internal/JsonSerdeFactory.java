// Stand-in for the platform's JsonSerdeFactory: a serializer on fastjson.
package kd.bos.api.internal;

import com.alibaba.fastjson.JSON;

import kd.bos.api.JsonSerde;

public class JsonSerdeFactory {

    public static JsonSerde getJsonSerde(Class<?> type) {
        return (value, valueType) -> JSON.toJSONString(value);
    }
}
