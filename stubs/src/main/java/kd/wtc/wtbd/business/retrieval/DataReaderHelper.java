// Stand-in for the attendance base data's reader of entity metadata. Under "nameMap" it maps each field
// path (a main entity field by its name, an entry field as "entry.field") to its display name; the
// stand-in metadata holds no display names, so a field's display name is its name.
package kd.wtc.wtbd.business.retrieval;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public final class DataReaderHelper {

    private DataReaderHelper() {
    }

    public static Map<String, Map<String, String>> getPropertyClassMap(Map<String, EntityType> entities) {
        Map<String, String> nameMap = new HashMap<>();
        for (EntityType entity : entities.values()) {
            String prefix = entity instanceof MainEntityType ? "" : entity.getName() + ".";
            for (IDataEntityProperty property : entity.getProperties()) {
                nameMap.put(prefix + property.getName(), property.getName());
            }
        }
        Map<String, Map<String, String>> result = new HashMap<>();
        result.put("nameMap", nameMap);
        return result;
    }
}
