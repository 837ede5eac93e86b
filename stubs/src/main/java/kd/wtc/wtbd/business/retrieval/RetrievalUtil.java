// Stand-in for the attendance base data's retrieval helpers: an entity's type is the store's type of it.
package kd.wtc.wtbd.business.retrieval;

import kd.bos.db.MemoryStore;
import kd.bos.entity.MainEntityType;

public final class RetrievalUtil {

    private RetrievalUtil() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return MemoryStore.type(entity);
    }
}
