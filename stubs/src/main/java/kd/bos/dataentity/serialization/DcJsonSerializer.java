// Stand-in for the host platform's JSON serializer of data entities: a data entity is written as an
// object of its values (references and entry rows nested, dates as milliseconds) and read back into a
// data entity by the kinds of its type's properties.
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.MemoryStore;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;

public class DcJsonSerializer {

    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public String serializeToString(Object dataEntity, Object option) {
        return JSON.toJSONString(toMap((DynamicObject) dataEntity), SerializerFeature.WriteMapNullValue);
    }

    public Object deserializeFromString(String json, Object dataEntity) {
        DynamicObject target = (DynamicObject) dataEntity;
        fill(target, JSON.parseObject(json));
        return target;
    }

    private Map<String, Object> toMap(DynamicObject dataEntity) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (binder.isSerializeDefaultValue()) {
            for (IDataEntityProperty property : dataEntity.getDynamicObjectType().getProperties()) {
                map.put(property.getName(), null);
            }
        }
        for (Map.Entry<String, Object> entry : dataEntity.getValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(toMap(row));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = toMap((DynamicObject) value);
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            if (value != null || binder.isSerializeDefaultValue()) {
                map.put(entry.getKey(), value);
            }
        }
        return map;
    }

    private static void fill(DynamicObject target, JSONObject json) {
        DynamicObjectType type = target.getDynamicObjectType();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            IDataEntityProperty property = type.getProperty(entry.getKey());
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (property instanceof EntryProp && value instanceof JSONArray) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(entry.getKey());
                for (Object row : (JSONArray) value) {
                    fill(rows.addNew(), (JSONObject) row);
                }
                continue;
            }
            if (property instanceof BasedataProp && value instanceof JSONObject) {
                DynamicObject reference = new DynamicObject(MemoryStore.type(((BasedataProp) property).getBaseEntityId()));
                fill(reference, (JSONObject) value);
                value = reference;
            } else if (property instanceof DecimalProp) {
                value = new BigDecimal(value.toString());
            } else if (property != null && property.getPropertyType() == Date.class && value instanceof Number) {
                value = new Date(((Number) value).longValue());
            } else if (property != null && property.getPropertyType() == Long.class && value instanceof Number) {
                value = ((Number) value).longValue();
            }
            target.set(entry.getKey(), value);
        }
    }
}
