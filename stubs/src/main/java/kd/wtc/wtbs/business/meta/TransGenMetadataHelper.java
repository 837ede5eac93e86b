// Stand-in for the attendance base module's helpers of transfer metadata: a field's storage rule,
// the field type that an existing property maps to, and the entity id of a base-data number (the
// stand-in store keys entities by number, so the number is the id).
package kd.wtc.wtbs.business.meta;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.meta.enums.WtbsBosFieldTypeEnum;
import kd.wtc.wtbs.common.meta.vo.FieldRule;

public final class TransGenMetadataHelper {

    private TransGenMetadataHelper() {
    }

    /**
     * The rule of a field of the type, with the scale and split table suffix; the last argument is
     * not used by the stand-in.
     */
    public static FieldRule addFieldRule(String type, int scale, String suffix, Object extra) {
        return new FieldRule(type, scale, suffix);
    }

    public static PropertyTypeResolve inferPropertyType(DynamicProperty property) {
        WtbsBosFieldTypeEnum type;
        String basedataNumber = null;
        int scale = 0;
        if (property instanceof BasedataProp) {
            type = WtbsBosFieldTypeEnum.BASEDATA;
            basedataNumber = ((BasedataProp) property).getBaseEntityId();
        } else if (property instanceof DecimalProp) {
            type = WtbsBosFieldTypeEnum.DECIMAL;
            scale = 10;
        } else if (Date.class.equals(property.getPropertyType())) {
            type = WtbsBosFieldTypeEnum.DATE;
        } else if (Long.class.equals(property.getPropertyType()) || Integer.class.equals(property.getPropertyType())) {
            type = WtbsBosFieldTypeEnum.INTEGER;
        } else if (Boolean.class.equals(property.getPropertyType())) {
            type = WtbsBosFieldTypeEnum.CHECKBOX;
        } else {
            type = WtbsBosFieldTypeEnum.TEXT;
        }
        return new PropertyTypeResolve(type.getValue(), addFieldRule(type.getValue(), scale, null, null), basedataNumber);
    }

    /**
     * The entity id of a base-data entity number; empty when there is no number.
     */
    public static String resolveBaseEntityId(String basedataNumber) {
        return HRStringUtils.isBlank(basedataNumber) ? "" : basedataNumber;
    }

    public static class PropertyTypeResolve {

        private final String type;
        private final FieldRule fieldRule;
        private final String basedataNumber;

        PropertyTypeResolve(String type, FieldRule fieldRule, String basedataNumber) {
            this.type = type;
            this.fieldRule = fieldRule;
            this.basedataNumber = basedataNumber;
        }

        public String getType() {
            return type;
        }

        public FieldRule getFieldRule() {
            return fieldRule;
        }

        public String getBasedataNumber() {
            return basedataNumber;
        }
    }
}
