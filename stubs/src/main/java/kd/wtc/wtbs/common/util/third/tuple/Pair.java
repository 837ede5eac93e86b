// Stand-in for the attendance base module's pair of a left and a right value.
package kd.wtc.wtbs.common.util.third.tuple;

import java.io.Serializable;

public abstract class Pair<L, R> implements Serializable {

    public abstract L getLeft();

    public abstract R getRight();

    public L getKey() {
        return getLeft();
    }

    public R getValue() {
        return getRight();
    }
}
