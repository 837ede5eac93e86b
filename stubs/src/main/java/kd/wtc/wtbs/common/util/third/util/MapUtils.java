// Stand-in for the attendance base module's map helpers.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static Object getObject(Map<?, ?> map, Object key) {
        return map == null ? null : map.get(key);
    }

    public static String getString(Map<?, ?> map, Object key) {
        Object value = getObject(map, key);
        return value == null ? null : value.toString();
    }

    /**
     * The value as a Boolean (a number is true when not 0, a text when "true"), else the default.
     */
    public static Boolean getBoolean(Map<?, ?> map, Object key, Boolean defaultValue) {
        Object value = getObject(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value instanceof String ? Boolean.valueOf((String) value) : defaultValue;
    }

    /**
     * The value as a Long (a number, or a text of one), else null.
     */
    public static Long getLong(Map<?, ?> map, Object key) {
        Object value = getObject(map, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof String ? Long.valueOf((String) value) : null;
    }
}
