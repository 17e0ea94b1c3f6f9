// Stand-in for the platform's JsonSerde.
package kd.bos.api;

public interface JsonSerde {

    String toJson(Object value, Class<?> type);
}
