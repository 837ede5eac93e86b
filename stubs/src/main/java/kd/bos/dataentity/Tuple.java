// Stand-in for the host platform's key-value pair.
package kd.bos.dataentity;

import java.io.Serializable;

public class Tuple<K, V> implements Serializable {

    private final K item1;
    private final V item2;

    public Tuple(K item1, V item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public K getItem1() {
        return item1;
    }

    public V getItem2() {
        return item2;
    }
}
