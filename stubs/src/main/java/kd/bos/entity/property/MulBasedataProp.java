// Stand-in for the host platform's multi-select base-data property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.MemoryStore;
import kd.bos.entity.MainEntityType;

public class MulBasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, DynamicObjectCollection.class);
        this.baseEntityId = baseEntityId;
    }

    /**
     * The type of the referenced entity.
     */
    public MainEntityType getComplexType() {
        return MemoryStore.type(baseEntityId);
    }
}
