// Stand-in for the attendance base module's data entity helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The id of the reference under {@code key}, whether held as an object or a bare id; 0 when absent.
     */
    public static long getBaseDataId(DynamicObject dataEntity, String key) {
        return dataEntity == null ? 0L : dataEntity.getLong(key);
    }
}
