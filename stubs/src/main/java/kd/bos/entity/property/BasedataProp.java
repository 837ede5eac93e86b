// Stand-in for the host platform's base-data (reference) property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.MemoryStore;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, DynamicObject.class);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /**
     * The type of the referenced entity.
     */
    public MainEntityType getComplexType() {
        return MemoryStore.type(baseEntityId);
    }
}
