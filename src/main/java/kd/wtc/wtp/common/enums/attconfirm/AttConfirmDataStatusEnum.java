/*
 * The data statuses of attendance confirmation records, by their code: in effect, invalidated by a
 * file change, or discarded with the file.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmDataStatusEnum {

    EFFECT("1"),
    INVALID("0"),
    DISCARD("-1");

    private final String code;

    AttConfirmDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
