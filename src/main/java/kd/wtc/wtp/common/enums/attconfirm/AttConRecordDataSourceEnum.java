/*
 * Where a push of attendance confirmation records comes from: a push rule or a manual push.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordDataSourceEnum {

    RULE("1"),
    MANUAL("2");

    private final String code;

    AttConRecordDataSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
