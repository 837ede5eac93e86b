// Stand-in for the attendance base module's pair whose values can be changed; no caller changes them.
package kd.wtc.wtbs.common.util.third.tuple;

public class MutablePair<L, R> extends Pair<L, R> {

    public MutablePair(L left, R right) {
        super(left, right);
    }
}
