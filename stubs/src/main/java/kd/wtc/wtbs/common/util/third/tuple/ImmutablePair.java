// Stand-in for the attendance base module's pair whose values are fixed.
package kd.wtc.wtbs.common.util.third.tuple;

public class ImmutablePair<L, R> extends Pair<L, R> {

    public ImmutablePair(L left, R right) {
        super(left, right);
    }
}
