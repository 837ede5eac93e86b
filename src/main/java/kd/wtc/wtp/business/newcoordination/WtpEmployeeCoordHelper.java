/*
 * Static helpers for the attendance coordination rules. One helper reads a coordination business
 * object's field groups and maps each field-and-group key to a full path of entity and field, with
 * an id suffix for base data. Another turns such full keys into base data filters for an
 * organization. A third wraps the organization lookup from employee position records and returns 0
 * on any failure.
 */
package kd.wtc.wtp.business.newcoordination;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;

public class WtpEmployeeCoordHelper {

    /**
     * 单据规则字段过滤
     *
     * @param fullFiledKeys         字段唯一标识
     * @param orgId                 行政组织id - 权限控制组织
     * @param ctrlStrategy          控制策略
     * @return 过滤条件
     */
    public static Map<String, List<QFilter>> matchFilesForField(List<String> fullFiledKeys, Long orgId, String ctrlStrategy) {
        // Empty input yields an immutable empty map.
        if (WTCCollections.isEmpty(fullFiledKeys)) {
            return Collections.emptyMap();
        }
        // Keys ending in .id are treated as base data fields. Duplicate keys collapse into one
        // entry instead of throwing.
        Map<String/* fullFiledKey */, String> basedataKeyMap = fullFiledKeys.stream()
                .filter(fullFiledKey -> fullFiledKey.endsWith(".id"))
                .collect(Collectors.toMap(dy -> dy, dy -> dy, (dy1, dy2) -> dy1));
        // Non-base-data keys always map to an empty list. Base data keys get an entry only when
        // their entity and field resolve, so callers may find some keys absent.
        Map<String, List<QFilter>> result = new HashMap<>(fullFiledKeys.size() * 2);
        for (String fullFiledKey : fullFiledKeys) {
            //非基础资料类型字段不做过滤
            if (!basedataKeyMap.containsKey(fullFiledKey)) {
                result.put(fullFiledKey, Collections.emptyList());
                continue;
            }

            // This key is special-cased to filter bussinessfield against the values from
            // getAuthEmpGroupType, without using orgId.
            if ("wtp_attfilebase.empgroup.id".equals(fullFiledKey)){
                result.put(fullFiledKey, Collections.singletonList(
                        new QFilter("bussinessfield", "in", AttFileServiceHelper.getInstance().getAuthEmpGroupType())));
                continue;
            }

            // Only three-part keys of the form entity.field.id are resolved. For example,
            // wtp_attfilebase.empgroup.id gives entity, field and id; any other shape gets no
            // entry.
            String[] splitKeys = WTCStringUtils.split(fullFiledKey, ".");
            if (splitKeys.length != 3) {
                continue;
            }
            //根据实体编码判断实体是否存在
            MainEntityType mainEntity = null;
            // A metadata lookup error is swallowed and the key skipped, the same as for an unknown
            // entity.
            try {
                mainEntity = EntityMetadataCache.getDataEntityType(splitKeys[0]);
            } catch (Exception ignored) {
            }
            if (mainEntity == null) {
                continue;
            }
            String realField = splitKeys[1];
            IDataEntityProperty prop;
            // A base data property uses the base data filter for its base entity and orgId, and a
            // null filter becomes an empty list. Non-base-data or unknown properties get no entry.
            if ((prop = mainEntity.findProperty(realField)) != null) {
                if (prop instanceof BasedataProp) {
                    String baseEntityId = ((BasedataProp) prop).getBaseEntityId();
                    QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(baseEntityId, orgId);
                    result.put(fullFiledKey, baseDataFilter != null ?
                            Collections.singletonList(baseDataFilter) : Collections.emptyList());
                }
            }
        }
        return result;
    }

    public static Map<String/*字段编码_规则参数分组前缀*/, String/*完整字段标识*/> getFieldToFullKeyMap() {
        Map<String, String> fieldToFullKeyMap = new HashMap<>(16);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_coordbizobject");
        // Loads one coordination business object with a fixed id. If it is missing or has no field
        // groups, the result is an immutable empty map.
        DynamicObject[] coordBizDys = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[] {
                new QFilter("id", "=", 2215967708082604032L) });
        if (null == coordBizDys || coordBizDys.length == 0) {
            return Collections.emptyMap();
        }
        DynamicObject attfileCoordBizDy = coordBizDys[0];
        // 分组信息
        DynamicObjectCollection groupDys = attfileCoordBizDy.getDynamicObjectCollection("fieldgroupentry");
        if (WTCCollections.isEmpty(groupDys)) {
            return Collections.emptyMap();
        }
        for (DynamicObject groupDy : groupDys) {
            String groupPrefix;
            DynamicObjectCollection fieldDys = groupDy.getDynamicObjectCollection("fieldentry");
            // Groups without field rows are skipped. Ordinary rows take the group's alias as their
            // key suffix.
            if (WTCCollections.isEmpty(fieldDys)) {
                continue;
            }
            groupPrefix = groupDy.getString("alias");
            for (DynamicObject fieldDy : fieldDys) {
                fillFieldFullKey(fieldToFullKeyMap, groupDy, groupPrefix, fieldDy);
            }
        }
        return fieldToFullKeyMap;
    }

    /**
     * Writes into the shared map, so a later row with the same key overwrites an earlier one.
     */
    private static void fillFieldFullKey(Map<String, String> fieldToFullKeyMap, DynamicObject groupDy,
            String groupPrefix, DynamicObject fieldDy) {
        boolean isFieldGroup = fieldDy.getBoolean("isfieldgroup");
        // A field-group row expands into several keys: its realfields value is split on commas,
        // and each field found on the fieldnumber entity is keyed with the row's own fieldalias.
        if (isFieldGroup) {
            // 是字段分组
            String prefix = fieldDy.getString("fieldalias");
            String realFieldStr = fieldDy.getString("realfields");
            String[] realFields = WTCStringUtils.split(realFieldStr, ',');
            if (realFields == null || realFields.length == 0) {
                return;
            }
            // 根据实体编码判断实体是否存在
            MainEntityType mainEntity = null;
            try {
                mainEntity = EntityMetadataCache.getDataEntityType(fieldDy.getString("fieldnumber"));
            } catch (Exception ignored) {
            }
            // An unknown entity or a metadata error drops the whole row without adding anything.
            if (mainEntity == null) {
                return;
            }
            for (String realField : realFields) {
                IDataEntityProperty prop;
                if ((prop = mainEntity.findProperty(realField)) != null) {
                    if (prop instanceof BasedataProp) {
                        // Base data fields get an .id suffix. For example, realfield dept with
                        // alias main on entity x gives the key dept_main and the value x.dept.id.
                        // Fields the entity lacks are skipped.
                        fieldToFullKeyMap.put(realField + "_" + prefix, fieldDy.getString("fieldnumber")
                                + "." + realField + ".id");
                    } else {
                        fieldToFullKeyMap.put(realField + "_" + prefix, fieldDy.getString("fieldnumber")
                                + "." + realField);
                    }
                }
            }
        } else {
            // 是属性
            String fieldType = fieldDy.getString("fieldtype");
            // An attribute row takes the group's base data number as its entity, with no metadata
            // check. Only fieldtype dynamicobject gets the .id suffix.
            if (fieldType.equals("dynamicobject")) {
                fieldToFullKeyMap.put(fieldDy.getString("fieldnumber") + "_" + groupPrefix,
                        groupDy.getString("basedata.number") + "." + fieldDy.getString("fieldnumber") + ".id");
            } else {
                fieldToFullKeyMap.put(fieldDy.getString("fieldnumber") + "_" + groupPrefix,
                        groupDy.getString("basedata.number") + "." + fieldDy.getString("fieldnumber"));
            }
        }
    }

    /**
     * 根据员工任职信息获取组织id
     *
     * @param adminOrgId    行政组织id
     * @return              员工任职信息中的组织id，异常时为0
     */
    public static Long getOrgIdByEmpPosOrgRel(Long adminOrgId) {
        // Any exception from the lookup is swallowed and 0 is returned in its place.
        try {
            return CoordinationService.getInstance().getOrgIdByEmpPosOrgRel(adminOrgId);
        } catch (Exception ignore) {
            return 0L;
        }
    }
}
