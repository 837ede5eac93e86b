/*
 * Status of an attendance confirmation record in its push and confirm flow: sent to the receiver,
 * waiting for confirmation, confirmed, or revoked. A record with no status has not been sent yet.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordStatusEnum {

    SEND("1"),
    NOT_CONFIRM("2"),
    CONFIRM("3"),
    REVOKE("4");

    private final String code;

    AttConRecordStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant of the stored code, or null when none has it.
     */
    public static AttConRecordStatusEnum of(String code) {
        for (AttConRecordStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
