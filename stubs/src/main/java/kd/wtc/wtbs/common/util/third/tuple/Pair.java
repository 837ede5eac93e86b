// Stand-in for the attendance base module's pair of a left and a right value.
package kd.wtc.wtbs.common.util.third.tuple;

import java.io.Serializable;

public abstract class Pair<L, R> implements Serializable {

    private final L left;
    private final R right;

    Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    public L getKey() {
        return getLeft();
    }

    public R getValue() {
        return getRight();
    }
}
