// Stand-in for the host platform's property joined from another entity: the type it is joined from.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class JoinProperty extends DynamicProperty {

    private final BasedataProp joinedFrom;

    public JoinProperty(String name, BasedataProp joinedFrom) {
        super(name, Object.class);
        this.joinedFrom = joinedFrom;
    }

    public DynamicProperty getDynamicComplexPropertyType() {
        return joinedFrom;
    }
}
