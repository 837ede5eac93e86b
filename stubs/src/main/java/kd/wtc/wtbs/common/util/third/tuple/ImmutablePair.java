// Stand-in for the attendance base module's pair whose values are fixed.
package kd.wtc.wtbs.common.util.third.tuple;

public class ImmutablePair<L, R> extends Pair<L, R> {

    private final L left;
    private final R right;

    public ImmutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public L getLeft() {
        return left;
    }

    @Override
    public R getRight() {
        return right;
    }
}
