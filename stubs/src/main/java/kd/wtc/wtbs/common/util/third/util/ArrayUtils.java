// Stand-in for the attendance base module's array helpers; hands on to guava.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Arrays;

import com.google.common.primitives.Ints;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static int[] toPrimitive(Integer[] values) {
        return values == null ? null : Ints.toArray(Arrays.asList(values));
    }
}
