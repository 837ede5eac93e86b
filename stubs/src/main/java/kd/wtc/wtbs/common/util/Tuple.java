// Stand-in for the attendance base module's key-value pair.
package kd.wtc.wtbs.common.util;

import java.io.Serializable;

public class Tuple<K, V> implements Serializable {

    private final K key;
    private final V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }
}
