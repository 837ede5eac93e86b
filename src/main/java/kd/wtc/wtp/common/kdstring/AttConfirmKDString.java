/*
 * Localized texts of attendance confirmation records: operation results, refusals and messages.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each getter loads one localized text from project wtc-wtp-common. Its Chinese literal is the
 * default, and its key AttConfirmKDString_N names its translation, so a key must stay unique and
 * unchanged when the text is edited.
 */
public class AttConfirmKDString {

    /**
     * Private so the class serves only as a holder of static getters.
     */
    private AttConfirmKDString() {
    }

    public static String getSystemErrorTips() {
        return ResManager.loadKDString("系统异常，请联系管理员。", "AttConfirmKDString_0", "wtc-wtp-common");
    }

    /**
     * The measure word placed after a count of records.
     */
    public static String getOpResultUnitAttConfirmRecord() {
        return ResManager.loadKDString("条", "AttConfirmKDString_1", "wtc-wtp-common");
    }

    public static String getAttConfirmRecordText() {
        return ResManager.loadKDString("考勤确认记录", "AttConfirmKDString_2", "wtc-wtp-common");
    }

    /**
     * The four proxy texts each refuse a confirmation because of one record state: discarded,
     * invalidated, revoked, or already confirmed.
     */
    public static String getAttConfirmProxyByDiscardTips() {
        return ResManager.loadKDString("考勤确认记录已废弃，不允许确认。", "AttConfirmKDString_3", "wtc-wtp-common");
    }

    public static String getAttConfirmProxyByInvalidTips() {
        return ResManager.loadKDString("考勤确认记录已失效，不允许确认。", "AttConfirmKDString_4", "wtc-wtp-common");
    }

    public static String getAttConfirmProxyByRevokedTips() {
        return ResManager.loadKDString("考勤确认记录已撤回，不允许确认。", "AttConfirmKDString_5", "wtc-wtp-common");
    }

    public static String getAttConfirmProxyByConfirmedTips() {
        return ResManager.loadKDString("考勤确认记录已确认，不允许重复确认。", "AttConfirmKDString_6", "wtc-wtp-common");
    }

    /**
     * The five push texts each refuse a push because of one record state: discarded, invalidated,
     * awaiting confirmation, revoked, or confirmed.
     */
    public static String getAttConfirmPushByDiscardTips() {
        return ResManager.loadKDString("考勤确认记录已废弃，不允许推送。", "AttConfirmKDString_7", "wtc-wtp-common");
    }

    public static String getAttConfirmPushByInvalidTips() {
        return ResManager.loadKDString("考勤确认记录已失效，不允许推送。", "AttConfirmKDString_8", "wtc-wtp-common");
    }

    public static String getAttConfirmPushByNotConfirmTips() {
        return ResManager.loadKDString("考勤确认记录待确认，不允许推送。", "AttConfirmKDString_9", "wtc-wtp-common");
    }

    public static String getAttConfirmPushByRevokedTips() {
        return ResManager.loadKDString("考勤确认记录已撤回，不允许推送。", "AttConfirmKDString_10", "wtc-wtp-common");
    }

    public static String getAttConfirmPushByConfirmedTips() {
        return ResManager.loadKDString("考勤确认记录已确认，不允许推送。", "AttConfirmKDString_11", "wtc-wtp-common");
    }

    /**
     * No argument is passed here, so the %s placeholder is left unfilled and the caller must
     * format the returned pattern.
     */
    public static String getAttConfirmPushRecordTitle() {
        return ResManager.loadKDString("%s的考勤确认推送记录", "AttConfirmKDString_12", "wtc-wtp-common");
    }

    public static String getMessageTitle() {
        return ResManager.loadKDString("考勤确认", "AttConfirmKDString_13", "wtc-wtp-common");
    }

    public static String getMessageTag() {
        return ResManager.loadKDString("待确认", "AttConfirmKDString_14", "wtc-wtp-common");
    }

    public static String getAttFileDiscardTips() {
        return ResManager.loadKDString("考勤档案已废弃，不允许确认。", "AttConfirmKDString_15", "wtc-wtp-common");
    }

    /**
     * Refuses a confirmation made by a user other than the record's receiver.
     */
    public static String getReceiverNotCurrentUserTips() {
        return ResManager.loadKDString("只能确认本人的考勤确认记录。", "AttConfirmKDString_16", "wtc-wtp-common");
    }

    public static String getPerAttPeriodInvalidTips() {
        return ResManager.loadKDString("人员考勤期间已失效，不允许确认。", "AttConfirmKDString_17", "wtc-wtp-common");
    }

    /**
     * The file is accounted to the date, so the record needs no confirmation.
     */
    public static String getAccountToAfterEndDateTips(String accountTo) {
        // accountTo is passed to loadKDString and takes the {0} slot, so the text names the date
        // the file is accounted to.
        return ResManager.loadKDString("考勤档案已结账至{0}，无需确认。", "AttConfirmKDString_18", "wtc-wtp-common", accountTo);
    }

    public static String getAttConRecordInvalidMsg() {
        // Tells the receiver that a change to the attendance file has invalidated the record.
        return ResManager.loadKDString("考勤档案已变更，您的考勤确认记录已失效。", "AttConfirmKDString_19", "wtc-wtp-common");
    }
}
