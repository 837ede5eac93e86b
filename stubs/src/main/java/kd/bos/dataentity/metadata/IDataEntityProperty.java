// Stand-in for the host platform's entity property: a name, a value class and its position in the type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public interface IDataEntityProperty extends IMetadata {

    String getName();

    Class<?> getPropertyType();

    int getOrdinal();

    String getAlias();

    ILocaleString getDisplayName();

    /**
     * The value the entity holds under this property.
     */
    default Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(getName());
    }

    default void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(getName(), value);
    }
}
