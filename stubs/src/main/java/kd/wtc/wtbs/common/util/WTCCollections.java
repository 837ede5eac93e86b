// Stand-in for the attendance base module's collection helpers.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static <T> List<T> modifiableEmptyList() {
        return new ArrayList<>();
    }
}
