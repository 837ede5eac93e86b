/*
 * Turns entity metadata and saved conversion configurations into plain value objects.
 * parseMetadataFields walks every entity under a main entity type and yields one FieldMeta per
 * field. It fills in the alias and display name through the fallback chains in resolveAlias,
 * resolveName and resolveDynamicPropertyName. queryTransConfById loads one configuration row and
 * copies its header and its two entry collections into a TransConfVO. The service has no mutable
 * fields, so the single shared instance carries no state between calls.
 */
package kd.wtc.wtp.business.attrecordtrans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.attrecordtrans.ItemEntryVO;
import kd.wtc.wtp.common.attrecordtrans.MainEntryVO;
import kd.wtc.wtp.common.attrecordtrans.TransConfVO;

/**
 * 考勤记录转换服务类
 */
public class AttRecordTransService {
    /**
     * The only instance; it holds nothing else, so callers share no per-call data through it.
     */
    private static final AttRecordTransService INSTANCE = new AttRecordTransService();

    public static AttRecordTransService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an empty list, never null, when the entity number resolves to no metadata. Fields of
     * the main entity and of every nested entity are flattened into one list in map iteration
     * order, so a key present in several entities produces several entries.
     */
    public List<FieldMeta> parseMetadataFields(String entityNumber) {
        List<FieldMeta> fieldMetaList = new ArrayList<>();
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        if (entityType == null) {
            return fieldMetaList;
        }

        // Entities whose field map is null or empty are skipped and add nothing to the list.
        for (EntityType et : entityType.getAllEntities().values()) {
            Map<String, IDataEntityProperty> fields = et.getFields();
            if (fields == null || fields.isEmpty()) {
                continue;
            }

            for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
                String key = entry.getKey();
                IDataEntityProperty fieldProp = entry.getValue();

                String alias = resolveAlias(key, fieldProp, fields);
                String name = resolveName(fieldProp);
                // The name falls back in three steps: the field's own display name, then the
                // display name of the property found under the same key on the main entity type,
                // then the alias, which may itself be empty.
                if (WTCStringUtils.isEmpty(name)) {
                    DynamicProperty dynProp = entityType.getProperty(key);
                    name = resolveDynamicPropertyName(dynProp);
                }
                if (WTCStringUtils.isEmpty(name)) {
                    name = alias;
                }
                // The type is the simple Java class name of the property's value type, or an empty
                // string when that type is null.
                String type = fieldProp.getPropertyType() != null
                        ? fieldProp.getPropertyType().getSimpleName() : "";
                Integer length = null;
                // The property is looked up by key on et, the entity that declares the field. If
                // nothing matches, length stays null, just as it does for any type that is neither
                // text nor decimal.
                DynamicProperty dynProp = et.getProperty(key);
                // Text fields report their maximum length and decimal fields their precision in
                // the same length slot, so consumers must read length together with type.
                if ((Object) dynProp instanceof TextProp) {
                    length = ((TextProp) (Object) dynProp).getMaxLenth();
                } else if ((Object) dynProp instanceof DecimalProp) {
                    length = ((DecimalProp) (Object) dynProp).getPrecision();
                }
                fieldMetaList.add(new FieldMeta(key, alias, name, type, length));
            }
        }
        return fieldMetaList;
    }

    /**
     * 解析字段别名，优先取本字段的别名；若为空且本字段为基础资料字段，
     * 则取对应 key_id 字段的别名。
     *
     * @param key 当前字段key
     * @param fieldProp 当前字段的IDataEntityProperty
     * @param allFields 该实体下所有字段的Map，用于查找key_id字段
     */
    private static String resolveAlias(String key, IDataEntityProperty fieldProp,
                                       Map<String, IDataEntityProperty> allFields) {
        // For example, a basedata field "X" with no alias, next to a field "X_id" whose alias is
        // "A", resolves to "A".
        String alias = fieldProp.getAlias();
        if (WTCStringUtils.isNotEmpty(alias)) {
            return alias;
        }
        if (fieldProp instanceof BasedataProp) {
            // 查找对应的 key_id 字段
            IDataEntityProperty refIdProp = allFields.get(key + "_id");
            if (refIdProp != null) {
                String refAlias = refIdProp.getAlias();
                if (WTCStringUtils.isNotEmpty(refAlias)) {
                    return refAlias;
                }
            }
        }
        // Reached when no alias was found, so the field's own empty or null alias is returned
        // unchanged.
        return alias;
    }

    /**
     * 从字段属性获取显示名称
     */
    private static String resolveName(IDataEntityProperty prop) {
        // Returns null when either the property or its display name is absent, which triggers the
        // caller's next fallback.
        if (prop != null && prop.getDisplayName() != null) {
            return prop.getDisplayName().getLocaleValue();
        }
        return null;
    }

    /**
     * 从动态属性获取显示名称，Join字段取其复杂类型的显示名称
     * @param property 动态属性
     * @return 字段名称
     */
    private static String resolveDynamicPropertyName(DynamicProperty property) {
        if (property == null) {
            return null;
        }
        // A property's own display name wins. A join property without one borrows the display name
        // of its complex type.
        if (property.getDisplayName() != null) {
            return property.getDisplayName().getLocaleValue();
        } else if ((Object) property instanceof JoinProperty) {
            JoinProperty jp = (JoinProperty) (Object) property;
            return jp.getDynamicComplexPropertyType().getDisplayName().getLocaleValue();
        } else {
            return null;
        }
    }

    /**
     * 根据转换配置ID查询转换配置VO
     *
     * @param transConfId 转换配置ID
     * @return Optional<TransConfVO>
     */
    public Optional<TransConfVO> queryTransConfById(Long transConfId) {
        // A null id and an id with no stored row both yield an empty Optional rather than an
        // exception.
        if (transConfId == null) {
            return Optional.empty();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attrecordtransconf");
        DynamicObject transConf = helper.loadSingle(transConfId);
        if (transConf == null) {
            return Optional.empty();
        }

        TransConfVO vo = new TransConfVO();
        vo.setNumber(transConf.getString("number"));
        vo.setName(transConf.getString("name"));
        // Unlike number and name, releasestatus is read through getStringSafe, so a failed read
        // gives null instead of propagating.
        vo.setReleaseStatus(getStringSafe(transConf, "releasestatus"));

        // 主表分录
        DynamicObjectCollection mainEntryRows = transConf.getDynamicObjectCollection("mainentry");
        // Rows are copied in collection order. A null collection leaves the VO's main entry list
        // as TransConfVO created it.
        if (mainEntryRows != null) {
            for (DynamicObject row : mainEntryRows) {
                MainEntryVO entryVO = new MainEntryVO();
                entryVO.setName(row.getString("mainname"));
                entryVO.setProperty(row.getString("mainproperty"));
                entryVO.setSuffix(row.getString("mainsuffix"));
                entryVO.setReleaseStatus(row.getString("mainreleasestatus"));
                vo.getMainEntryList().add(entryVO);
            }
        }

        // 项目分录
        DynamicObjectCollection itemEntryRows = transConf.getDynamicObjectCollection("itementry");
        if (itemEntryRows != null) {
            for (DynamicObject row : itemEntryRows) {
                ItemEntryVO entryVO = new ItemEntryVO();
                DynamicObject attItemObj = row.getDynamicObject("attitem");
                // The item name defaults to an empty string when the row references no att item,
                // while the id is still taken from the same attitem field by getBaseDataId.
                String itemName = "";
                if (attItemObj != null) {
                    itemName = attItemObj.getString("name");
                }
                entryVO.setName(itemName);
                entryVO.setAttItemBoId(WTCDynamicObjectUtils.getBaseDataId(row, "attitem"));
                entryVO.setProperty(row.getString("property"));
                entryVO.setSuffix(row.getString("suffix"));
                entryVO.setReleaseStatus(row.getString("itemreleasestatus"));
                vo.getItemEntryList().add(entryVO);
            }
        }

        return Optional.of(vo);
    }

    /**
     * 安全获取字段值字符串
     */
    private static String getStringSafe(DynamicObject obj, String key) {
        // Any exception during the read becomes null, as does a null value; otherwise the value's
        // toString is returned.
        try {
            Object val = obj.get(key);
            return val != null ? val.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Immutable description of one field: key, alias, display name, simple type name, and a length
     * that is null for fields that are neither text nor decimal.
     */
    public static class FieldMeta {
        private final String key;
        private final String alias;
        private final String name;
        private final String type;
        private final Integer length;

        public FieldMeta(String key, String alias, String name, String type, Integer length) {
            this.key = key;
            this.alias = alias;
            this.name = name;
            this.type = type;
            this.length = length;
        }

        public String getKey() {
            return key;
        }

        public String getAlias() {
            return alias;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public Integer getLength() {
            return length;
        }
    }
}
