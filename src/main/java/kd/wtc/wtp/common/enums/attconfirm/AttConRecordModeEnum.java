/*
 * How an attendance confirmation record was confirmed: by its receiver or by HR on the receiver's
 * behalf.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordModeEnum {

    RECEIVER_CONFIRM("1"),
    HR_CONFIRM("2");

    private final String code;

    AttConRecordModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant of the stored code, or null when none has it.
     */
    public static AttConRecordModeEnum of(String code) {
        for (AttConRecordModeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
