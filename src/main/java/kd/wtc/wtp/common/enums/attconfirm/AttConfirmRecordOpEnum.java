/*
 * The operations on attendance confirmation records: the receiver confirms, HR confirms by proxy,
 * or records are pushed to their receivers.
 */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmRecordOpEnum {

    COMFIRM,
    PROXY,
    PUSH
}
