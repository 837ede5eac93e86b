// Stand-in for the host platform's data entity: a type plus a map of values, schema-less.
// A property that an entity row loaded from the store (or a reference resolved from a stored bare id) does
// not hold itself is read from its table, so a reference that carries only an id reads back resolved; entry
// rows so read become the row's own.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.MemoryStore;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject implements Serializable {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    /**
     * A key held as it is (a flat query row holds "org.id"), else a dotted path walked through
     * references; a reference held as a bare number answers only its "id", unless the entity schema
     * declares the property a reference, when it reads the referenced row.
     */
    public Object get(String path) {
        if (values.containsKey(path) || path.indexOf('.') < 0) {
            return getOwn(path);
        }
        Object current = this;
        for (String key : path.split("\\.")) {
            if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).getReference(key);
            } else if (current instanceof Number && "id".equals(key)) {
                return current;
            } else {
                return null;
            }
        }
        return current;
    }

    private Object getOwn(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object id = values.get("id");
        if (id == null || !(type instanceof MainEntityType) || !dataEntityState.isFromDatabase()) {
            return null;
        }
        Object value = MemoryStore.storedValue(type.getName(), id, key);
        if (value instanceof DynamicObjectCollection) {
            values.put(key, value);
        }
        return value;
    }

    /**
     * The value under {@code key}; a bare id under a property that the entity schema declares a
     * reference comes back as a reference to the stored row of its entity.
     */
    public Object getReference(String key) {
        Object value = getOwn(key);
        if (value instanceof Number && type.getProperty(key) instanceof BasedataProp) {
            DynamicObject reference = new DynamicObject(MemoryStore.type(((BasedataProp) type.getProperty(key)).getBaseEntityId()));
            reference.values.put("id", value);
            reference.dataEntityState.setFromDatabase(true);
            return reference;
        }
        return value;
    }

    /**
     * Sets the value under {@code key}; "x.id" sets the reference x: its id, or the bare id held under x.
     */
    public void set(String key, Object value) {
        if (key.endsWith(".id") && key.indexOf('.') == key.length() - 3 && !values.containsKey(key)) {
            String name = key.substring(0, key.length() - 3);
            Object reference = get(name);
            if (reference instanceof DynamicObject) {
                ((DynamicObject) reference).set("id", value);
            } else {
                set(name, value);
            }
            return;
        }
        if (value instanceof Collection && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(key));
            for (Object row : (Collection<?>) value) {
                rows.add((DynamicObject) row);
            }
            value = rows;
        }
        type.registerProperty(key, value);
        values.put(key, value);
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key) || type.getProperties().containsKey(key);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return value instanceof Number && ((Number) value).intValue() != 0;
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || (value instanceof String && !((String) value).trim().isEmpty())) {
            return new BigDecimal(value.toString().trim());
        }
        return BigDecimal.ZERO;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        Object value = get(path);
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public ILocaleString getLocaleString(String path) {
        Object value = get(path);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value == null ? null : value.toString());
    }

    /**
     * The entry rows under {@code key}; an absent entry is created empty and kept.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(key));
        values.put(key, rows);
        return rows;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /**
     * The keys this object holds itself, in the order they were first set.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
