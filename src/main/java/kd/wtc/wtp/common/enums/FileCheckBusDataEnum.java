/*
 * The kinds of business data found on attendance files, by the key they are counted under.
 */
package kd.wtc.wtp.common.enums;

public enum FileCheckBusDataEnum {

    OT("otBillData"),
    VA("vaBillData"),
    BUS("tpBillData"),
    SUP("supBillData"),
    ATT_PUSH("attPushData"),
    SIGN_CARD("signCardData"),
    SWS("swsBillData"),
    BATCH_VA("batchVaBillData"),
    BATCH_TP("batchTpBillData"),
    BATCH_OT("batchOtBillData");

    private final String code;

    FileCheckBusDataEnum(String code) {
        this.code = code;
    }

    /**
     * The kind with the key; null for an unknown key.
     */
    public static FileCheckBusDataEnum getEnumByCode(String code) {
        for (FileCheckBusDataEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
