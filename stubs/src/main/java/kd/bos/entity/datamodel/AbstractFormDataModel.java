// Stand-in for the host platform's form data model over one data entity. There are no field-change
// events here, so beginInit/endInit have nothing to hold back.
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
    }

    public void beginInit() {
    }

    public void endInit() {
    }

    /**
     * Drops the entry rows that hold no value, in every entry of the data entity.
     */
    public void clearNoDataRow() {
        for (Object value : dataEntity.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).removeIf(row -> row.getValues().values().stream()
                        .allMatch(v -> v == null || "".equals(v)));
            }
        }
    }

    public void batchCreateNewEntryRow(String key, TableValueSetter valueSetter) {
        DynamicObjectCollection entry = getEntryEntity(key);
        for (Map<String, Object> values : valueSetter.getRows()) {
            DynamicObject row = entry.addNew();
            values.forEach(row::set);
        }
    }
}
