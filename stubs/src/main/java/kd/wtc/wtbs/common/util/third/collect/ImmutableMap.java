// Stand-in for the attendance base module's immutable maps: hands on to guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Map;

public final class ImmutableMap {

    private ImmutableMap() {
    }

    public static <K, V> Map<K, V> of(K key, V value) {
        return com.google.common.collect.ImmutableMap.of(key, value);
    }
}
