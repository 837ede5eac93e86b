// Stand-in for the host platform's dynamic entity type: one per entity number (and one per entry),
// whose properties appear as values are first set on its rows.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtendName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    /**
     * The row type of the entry property {@code key}, registered on first use.
     */
    public synchronized DynamicObjectType getEntryType(String key) {
        IDataEntityProperty property = properties.get(key);
        if (property instanceof EntryProp) {
            return ((EntryProp) property).getItemType();
        }
        EntryType entryType = new EntryType(key);
        addProperty(new EntryProp(key, entryType));
        return entryType;
    }

    /**
     * Registers {@code key} when it is first set, its kind taken from the value.
     */
    public synchronized void registerProperty(String key, Object value) {
        if (value == null || properties.containsKey(key)) {
            return;
        }
        if (value instanceof DynamicObjectCollection) {
            addProperty(new EntryProp(key, ((DynamicObjectCollection) value).getDynamicObjectType()));
        } else if (value instanceof DynamicObject) {
            addProperty(new BasedataProp(key, ((DynamicObject) value).getDataEntityType().getName()));
        } else if (value instanceof BigDecimal) {
            addProperty(new DecimalProp(key));
        } else if (value instanceof String || value instanceof LocaleString) {
            addProperty(new TextProp(key));
        } else {
            addProperty(new DynamicProperty(key, value.getClass()));
        }
    }

    /**
     * Declares {@code key} with the kind that the entity schema gives it, before any value is set:
     * entry, basedata (a reference to {@code baseEntityId}), entryof (the parent reference of an
     * entity that is the entry {@code baseEntityId} = "parent.entry"), text or decimal (whose
     * length or precision {@code baseEntityId} may give), date, long, int or boolean.
     */
    public synchronized void declareProperty(String key, String kind, String baseEntityId) {
        if (properties.containsKey(key)) {
            return;
        }
        switch (kind) {
            case "entry":
                getEntryType(key);
                break;
            case "basedata":
                addProperty(new BasedataProp(key, baseEntityId));
                break;
            case "entryof":
                addProperty(new BasedataProp(key, baseEntityId.split("\\.")[0]));
                break;
            case "text":
                addProperty(baseEntityId == null ? new TextProp(key) : new TextProp(key, Integer.parseInt(baseEntityId)));
                break;
            case "decimal":
                addProperty(baseEntityId == null ? new DecimalProp(key) : new DecimalProp(key, Integer.parseInt(baseEntityId)));
                break;
            case "date":
                addProperty(new DynamicProperty(key, Date.class));
                break;
            case "long":
                addProperty(new DynamicProperty(key, Long.class));
                break;
            case "int":
                addProperty(new DynamicProperty(key, Integer.class));
                break;
            case "boolean":
                addProperty(new DynamicProperty(key, Boolean.class));
                break;
            default:
                throw new IllegalArgumentException("unknown property kind: " + kind);
        }
    }

    private void addProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    @Override
    public String toString() {
        return name;
    }
}
