// Stand-in for the host platform's main entity type: the type of a stored entity's rows.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * This type and the row types of its entries (nested entries too), by name.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        addEntities(this, entities);
        return entities;
    }

    private static void addEntities(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addEntities((EntityType) ((EntryProp) property).getItemType(), entities);
            }
        }
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }

    /**
     * The field of the entity's main organisation: "org" where the entity has one.
     */
    public String getMainOrg() {
        return getProperties().containsKey("org") ? "org" : null;
    }
}
