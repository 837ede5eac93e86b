// Stand-in for the host platform's metadata service: the store's entity types.
package kd.bos.servicehelper;

import kd.bos.db.MemoryStore;
import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return MemoryStore.type(entityNumber);
    }
}
