/*
 * A pair whose value can be changed.
 */
package kd.wtc.wtp.common.constants;

/**
 * The key is fixed at construction and only the value can be replaced through setValue; either of
 * them may be null.
 */
public class MuTableTuple<K, V> {

    private final K key;
    private V value;

    public MuTableTuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
