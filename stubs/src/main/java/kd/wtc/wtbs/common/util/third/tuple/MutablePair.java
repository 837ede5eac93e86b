// Stand-in for the attendance base module's pair whose values can be changed.
package kd.wtc.wtbs.common.util.third.tuple;

public class MutablePair<L, R> extends Pair<L, R> {

    private L left;
    private R right;

    public MutablePair(L left, R right) {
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

    public void setLeft(L left) {
        this.left = left;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
