// Stand-in for the host platform's data model of a form, built by a caller around one data entity. A
// reference field set to an id is resolved as the host does: from the data entity cache, else from the
// store; an id that neither holds leaves the field empty.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.MemoryStore;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public DataModel(DynamicObject dataEntity) {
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
}
