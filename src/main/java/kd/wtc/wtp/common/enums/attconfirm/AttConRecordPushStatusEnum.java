/*
 * Status of a push record: the system message channel delivers at once, other channels push later.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordPushStatusEnum {

    TOBEPUSHED("0"),
    SUCCESS("1");

    private final String code;

    AttConRecordPushStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
