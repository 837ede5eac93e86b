// Stand-in for the attendance base module's cache helpers: keys are the application and the key
// joined, and one distributed cache.
package kd.wtc.wtbs.common.util;

import kd.bos.cache.DistributeSessionlessCache;

public final class WTCCacheUtils {

    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    private WTCCacheUtils() {
    }

    public static String getKey(String appId, String key) {
        return appId + "_" + key;
    }

    public static DistributeSessionlessCache getCache() {
        return CACHE;
    }
}
