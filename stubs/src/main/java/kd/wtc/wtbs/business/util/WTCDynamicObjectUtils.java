// Stand-in for the attendance base module's data entity helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The id of the reference under {@code key}, whether it is held as an object or as a bare id; 0 when absent.
     */
    public static Long getBaseDataId(DynamicObject data, String key) {
        return data == null ? 0L : data.getLong(key);
    }
}
