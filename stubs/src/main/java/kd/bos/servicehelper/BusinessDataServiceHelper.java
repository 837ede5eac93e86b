// Stand-in for the host platform's business data service: new rows and loads from the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(MemoryStore.type(entityName));
    }

    /**
     * The stored rows of the given ids, keyed by id.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : MemoryStore.load(entityName, new QFilter("id", "in", Arrays.asList(pks)).toArray(), null, 0)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    /**
     * A new row of the entity; the stand-in has no defaults to fill in.
     */
    public static DynamicObject newDynamicObject(String entityName, boolean setDefaultValue, OperateOption option) {
        return newDynamicObject(entityName);
    }
}
