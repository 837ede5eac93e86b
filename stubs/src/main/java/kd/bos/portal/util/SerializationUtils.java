// Stand-in for the host platform's JSON serialization of the portal; hands on to fastjson.
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
