// Stand-in for the host platform's property of a dynamic entity type; its kind follows the first value set.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final Class<?> propertyType;
    private int ordinal;

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    /**
     * The store keeps a property's value under its name, so the name is its column.
     */
    @Override
    public String getAlias() {
        return name;
    }

    /**
     * The stand-in types carry no display names.
     */
    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public String toString() {
        return name;
    }
}
