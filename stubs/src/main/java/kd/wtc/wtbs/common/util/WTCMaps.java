// Stand-in for the attendance base module's map helpers.
package kd.wtc.wtbs.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public final class WTCMaps {

    private WTCMaps() {
    }

    public static Map<String, Object> JsonToMap(JSONObject json) {
        return new HashMap<>(json);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
