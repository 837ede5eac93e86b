// Stand-in for the attendance base module's application caches: one in-process map per application.
package kd.wtc.wtbs.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each application name one lazily made, map-backed cache shared across threads; a missing
 * key gives null, and a value of another type throws ClassCastException.
 */
public final class WTCCache {

    private static final Map<String, IWTCAppCache> CACHES = new ConcurrentHashMap<>();

    private WTCCache() {
    }

    public static IWTCAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, k -> new IWTCAppCache() {
            private final Map<String, Object> values = new ConcurrentHashMap<>();

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }
        });
    }
}
