// Stand-in for the host platform's entry (child row) type of an entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends EntityType {

    private final DynamicObjectType parent;

    public EntryType(String name, DynamicObjectType parent) {
        super(name);
        this.parent = parent;
    }

    public DynamicObjectType getParent() {
        return parent;
    }
}
