// Stand-in for the host platform's form data model over one data entity. A reference field set to an id
// is resolved as the host does: from the data entity cache, else from the store; an id that neither
// holds leaves the field empty. There are no field-change events here, so beginInit/endInit have
// nothing to hold back.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.MemoryStore;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        IDataEntityProperty property = getProperty(key);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            String entity = ((BasedataProp) property).getBaseEntityId();
            DynamicObject cached = DataEntityCacheManager.find(entity, value);
            if (cached == null) {
                List<DynamicObject> rows = MemoryStore.load(entity, new QFilter("id", "=", value).toArray(), null, 1);
                cached = rows.isEmpty() ? null : rows.get(0);
            }
            value = cached;
        }
        dataEntity.set(key, value);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getProperty(key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }

    @Override
    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
    }

    @Override
    public void deleteEntryRows(String key, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(key);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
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
