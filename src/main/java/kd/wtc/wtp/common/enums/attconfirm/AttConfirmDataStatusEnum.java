/*
 * Data status of an attendance confirmation record: in effect, invalidated (e.g. its file stopped
 * attendance before the record's dates) or discarded with its file.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmDataStatusEnum {

    EFFECT("1"),
    INVALID("2"),
    DISCARD("3");

    private final String code;

    AttConfirmDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant of the stored code, or null when none has it.
     */
    public static AttConfirmDataStatusEnum of(String code) {
        for (AttConfirmDataStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
