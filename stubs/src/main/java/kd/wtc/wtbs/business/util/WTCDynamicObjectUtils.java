// Stand-in for the attendance base module's data entity helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The id under a base-data property, whether it holds a reference or a bare id; 0 when empty.
     */
    public static long getBaseDataId(DynamicObject dy, String key) {
        return dy == null ? 0L : dy.getLong(key);
    }
}
