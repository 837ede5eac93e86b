// Stand-in for the host platform's entity metadata cache: the store's entity types.
package kd.bos.entity;

import kd.bos.db.MemoryStore;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return MemoryStore.type(entityNumber);
    }
}
