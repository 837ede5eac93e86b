// Stand-in for the host platform's data model of a form: the calls the project makes on it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    IDataEntityProperty getProperty(String key);

    DynamicObjectCollection getEntryEntity(String key);

    void deleteEntryData(String key);

    void deleteEntryRows(String key, int[] rowIndexes);
}
