// Stand-in for the host platform's distributed cache: an in-process map whose entries expire after
// their time to live.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }

    public String get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null || (long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return (String) entry[0];
    }
}
