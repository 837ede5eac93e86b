// Stand-in for the attendance base module's data entity helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The id of the reference under {@code key}, whether it is held as an object or as a bare id; 0 when absent.
     */
    public static Long getBaseDataId(DynamicObject data, String key) {
        return data == null ? 0L : data.getLong(key);
    }

    /**
     * A reference to the row of the entity that carries only its id.
     */
    public static DynamicObject getDy(String entity, long id) {
        DynamicObject reference = new DynamicObject(MemoryStore.type(entity));
        reference.set("id", id);
        return reference;
    }
}
