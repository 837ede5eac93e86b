// Stand-in for the attendance base module's cache helpers: keys are the application and the key
// joined.
package kd.wtc.wtbs.common.util;

public final class WTCCacheUtils {

    private WTCCacheUtils() {
    }

    public static String getKey(String appId, String key) {
        return appId + "_" + key;
    }
}
