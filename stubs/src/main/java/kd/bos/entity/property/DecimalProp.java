// Stand-in for the host platform's decimal property.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    private int precision;

    public DecimalProp(String name) {
        super(name, BigDecimal.class);
    }

    public DecimalProp(String name, int precision) {
        this(name);
        this.precision = precision;
    }

    /**
     * The precision the entity schema declares, 0 when it declares none.
     */
    public int getPrecision() {
        return precision;
    }
}
