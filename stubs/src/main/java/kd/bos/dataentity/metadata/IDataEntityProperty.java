// Stand-in for the host platform's entity property: a name, a value class and its position in the type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.ILocaleString;

public interface IDataEntityProperty {

    String getName();

    Class<?> getPropertyType();

    int getOrdinal();

    String getAlias();

    ILocaleString getDisplayName();
}
