// Stand-in for the host platform's text property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {

    private int maxLenth;

    public TextProp(String name) {
        super(name, String.class);
    }

    public TextProp(String name, int maxLenth) {
        this(name);
        this.maxLenth = maxLenth;
    }

    /**
     * The length the entity schema declares, 0 when it declares none.
     */
    public int getMaxLenth() {
        return maxLenth;
    }
}
