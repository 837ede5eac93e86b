// Stand-in for the host platform's JSON serialization; hands on to fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
