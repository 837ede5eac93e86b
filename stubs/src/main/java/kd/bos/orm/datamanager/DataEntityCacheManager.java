// Stand-in for the host platform's cache of loaded data entities of one type: objects put here are found
// by their id when a reference of that type is resolved.
package kd.bos.orm.datamanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {

    private static final Map<String, Map<String, DynamicObject>> CACHE = new ConcurrentHashMap<>();

    private final String entity;

    public DataEntityCacheManager(IDataEntityType type) {
        this.entity = type.getName();
    }

    public void put(Object[] dataEntities) {
        Map<String, DynamicObject> cache = CACHE.computeIfAbsent(entity, k -> new ConcurrentHashMap<>());
        for (Object dataEntity : dataEntities) {
            DynamicObject row = (DynamicObject) dataEntity;
            cache.put(String.valueOf(row.getPkValue()), row);
        }
    }

    /**
     * The cached object of {@code entity} whose id reads as {@code id}, or null.
     */
    public static DynamicObject find(String entity, Object id) {
        Map<String, DynamicObject> cache = CACHE.get(entity);
        return cache == null ? null : cache.get(String.valueOf(id));
    }
}
