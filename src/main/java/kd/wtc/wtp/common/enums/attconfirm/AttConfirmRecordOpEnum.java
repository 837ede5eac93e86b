/*
 * The operations on attendance confirmation records: the receiver confirms, HR confirms by proxy,
 * or a confirmation is rolled back.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmRecordOpEnum {

    COMFIRM,
    PROXY,
    ROLLBACK
}
