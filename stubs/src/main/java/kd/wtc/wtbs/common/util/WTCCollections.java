// Stand-in for the attendance base module's collection helpers.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static <T> List<T> modifiableEmptyList() {
        return new ArrayList<>();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
