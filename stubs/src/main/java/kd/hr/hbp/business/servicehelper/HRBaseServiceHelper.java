// Stand-in for the HR base module's data helper of one entity: every call reads or writes the
// stand-in host's in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public MainEntityType getDataEntityType() {
        return MemoryStore.type(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(getDataEntityType());
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return loadDynamicObjectArray(filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return MemoryStore.load(entityName, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pks)});
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.load(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject loadOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Whole stored objects that hold only the selected properties (and id).
     */
    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return load(selectProperties, filters, null);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy) {
        List<String> keys = new ArrayList<>();
        keys.add("id");
        for (String path : selectProperties.split(",")) {
            keys.add(path.trim().split("\\.")[0]);
        }
        List<DynamicObject> rows = MemoryStore.load(entityName, filters, orderBy, 0);
        DynamicObject[] result = new DynamicObject[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = generateEmptyDynamicObject();
            for (String key : keys) {
                if (rows.get(i).getValues().containsKey(key)) {
                    result[i].set(key, rows.get(i).getValues().get(key));
                }
            }
        }
        return result;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return load(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return load(selectProperties, filters, orderBy);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return loadOne(selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return loadOne(selectProperties, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalArray(selectProperties, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, selectProperties, filters, orderBy, 0);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = MemoryStore.query(entityName, selectProperties, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The number of rows of the entity that match the filters.
     */
    public int count(String entityName, QFilter[] filters) {
        return MemoryStore.query(entityName, "id", filters, null, 0).size();
    }

    public boolean isExists(Object pk) {
        return !MemoryStore.query(entityName, "id", new QFilter("id", "=", pk).toArray(), null, 1).isEmpty();
    }

    public DynamicObject save(DynamicObject row) {
        return save(new DynamicObject[]{row})[0];
    }

    public DynamicObject[] save(DynamicObject[] rows) {
        return MemoryStore.save(rows);
    }

    public DynamicObject[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public DynamicObject saveOne(DynamicObject row) {
        return save(row);
    }

    public void update(DynamicObject row) {
        save(row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        MemoryStore.delete(entityName, filters);
    }

    public void delete(Object pk) {
        delete(new Object[]{pk});
    }

    public void delete(Object[] pks) {
        MemoryStore.delete(entityName, new QFilter("id", "in", Arrays.asList(pks)).toArray());
    }
}
