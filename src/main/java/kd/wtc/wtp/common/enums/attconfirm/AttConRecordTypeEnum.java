/*
 * The kinds of attendance confirmation records, by their code: confirmed by date range.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordTypeEnum {

    BY_DATE("A");

    private final String code;

    AttConRecordTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
