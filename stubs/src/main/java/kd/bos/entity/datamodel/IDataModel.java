// Stand-in for the host platform's form data model: the calls the project makes on it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String key);

    void setValue(String key, Object value);

    void deleteEntryData(String key);
}
