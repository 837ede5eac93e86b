// Stand-in for the host platform's form data model: the form's data entity and its entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String entryKey);

    void setValue(String key, Object value);

    void deleteEntryRows(String entryKey, int[] rowIndexes);
}
