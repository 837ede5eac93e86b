/*
 * How an attendance confirmation record's range is set; its code goes into the confirmation page
 * links.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordTypeEnum {

    BY_DATE("1");

    private final String code;

    AttConRecordTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant of the stored code, or null when none has it.
     */
    public static AttConRecordTypeEnum of(String code) {
        for (AttConRecordTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
