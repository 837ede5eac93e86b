// Stand-in for the host platform's text property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {

    private int maxLenth;

    public TextProp(String name) {
        super(name, String.class);
    }

    /**
     * The most characters the text may hold; 0 when not declared.
     */
    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
