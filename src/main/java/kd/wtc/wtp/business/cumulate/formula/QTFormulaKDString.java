/*
 * Defines the shared keys and localized labels for the fields of a cumulation detail line. Each
 * lower-case FIELD_ key names a field in a line map, and each MultiLangEnumBridge holds that
 * field's display label: the default Chinese text, a resource key and the resource group, resolved
 * per language through loadKDStringByLang. QTTieLineDetail resolves EFFECT_STR and IN_EFFECT_STR
 * to store and decode its status. All members are implicitly public static final, so the bridges
 * are built once when the interface is initialized.
 */
package kd.wtc.wtp.business.cumulate.formula;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public interface QTFormulaKDString {
    /**
     * Map keys for the quantity fields; each pairs with the bridge of the matching upper-case name
     * further down, e.g. FIELD_GEN_VALUE with GEN_VALUE.
     */
    String FIELD_GEN_VALUE = "genvalue";
    String FIELD_OWN_VALUE = "ownvalue";
    String FIELD_NO_USE_GEN_VALUE = "nousegenvalue";
    String FIELD_USABLE_VALUE = "usablevalue";
    String FIELD_OWN_OD_VALUE = "ownodvalue";

    String FIELD_CAN_BE_OD_VALUE = "canbeodvalue";

    String FIELD_USED_VALUE="usedvalue";

    String FIELD_FREEZE_VALUE="freezevalue";

    String FIELD_FROZEN_OD_VALUE="freezeodvalue";

    String FIELD_CARRY_DOWNED_VALUE="carrydownedvalue";

    String FIELD_PAST_VALUE = "pastvalue";

    String FIELD_SETTLEMENT_VALUE = "settlementvalue";

    /**
     * Map keys for a line's generation and use periods, its origin and its status; their labels
     * are GEN_START_DATE through BUS_STATUS.
     */
    String FIELD_GEN_START_DATE = "genstartdate";
    String FIELD_GEN_END_DATE = "genenddate";
    String FIELD_USE_START_DATE = "usestartdate";
    String FIELD_USE_END_DATE = "useenddate";
    String FIELD_SOURCE = "source";
    String FIELD_BUS_STATUS = "busstatus";

    String FIELD_USE_OD_VALUE = "useodvalue";

    /**
     * Key for the affiliated administrative organization number, labelled by
     * AFFILIATE_ADMIN_ORG_NUMBER.
     */
    String FIELD_AFFILIATE_ADMIN_ORG_NUMBER = "affiliateadminorgnumber";

    /**
     * Plain date-range keys, separate from the generation and use periods; their labels are
     * START_DATE and END_DATE.
     */
    String FIELD_START_DATE = "startdate";
    String FIELD_END_DATE = "enddate";

    /**
     * This key pairs with CD_INVALID_VALUE, whose name lacks the FM prefix.
     */
    String FIELD_FM_CD_INVALID_VALUE = "fmcdinvalidvalue";

    /**
     * 假期类型-标准时长
     */
    MultiLangEnumBridge GEN_VALUE = new MultiLangEnumBridge(
            "标准时长", "QTFormulaUtils_22", "wtc-wtp-business");

    /**
     * 假期类型-享有时长
     */
    MultiLangEnumBridge OWN_VALUE = new MultiLangEnumBridge(
            "享有时长", "QTFormulaUtils_23", "wtc-wtp-business");

    /**
     * 假期类型-超额生成不可用时长
     */
    MultiLangEnumBridge NO_USE_GEN_VALUE = new MultiLangEnumBridge(
            "超额生成不可用时长", "QTFormulaUtils_24", "wtc-wtp-business");

    /**
     * 假期类型-可用时长
     */
    MultiLangEnumBridge USABLE_VALUE = new MultiLangEnumBridge(
            "可用时长", "QTFormulaUtils_25", "wtc-wtp-business");

    /**
     * 假期类型-标准透支时长
     */

    MultiLangEnumBridge OWN_OD_VALUE = new MultiLangEnumBridge(
            "标准透支时长", "QTFormulaUtils_26", "wtc-wtp-business");

    /**
     * 假期类型-可透支时长
     */
    MultiLangEnumBridge CAN_BE_OD_VALUE = new MultiLangEnumBridge(
            "可透支时长", "QTFormulaUtils_27", "wtc-wtp-business");

    /**
     * 假期类型-已用时长
     */

    MultiLangEnumBridge USED_VALUE = new MultiLangEnumBridge(
            "已用时长", "QTFormulaUtils_28", "wtc-wtp-business");

    /**
     * 假期类型-冻结时长
     */
    MultiLangEnumBridge FREEZE_VALUE = new MultiLangEnumBridge(
            "冻结时长", "QTFormulaUtils_29", "wtc-wtp-business");

    /**
     * 假期类型-冻结透支时长
     */
    MultiLangEnumBridge FROZEN_OD_VALUE = new MultiLangEnumBridge(
            "冻结透支时长", "QTFormulaUtils_30", "wtc-wtp-business");

    /**
     * 假期类型-结转时长
     */
    MultiLangEnumBridge CARRY_DOWNED_VALUE = new MultiLangEnumBridge(
            "结转时长", "QTFormulaUtils_31", "wtc-wtp-business");

    /**
     * 假期类型-过期失效时长
     */

    MultiLangEnumBridge PAST_VALUE = new MultiLangEnumBridge(
            "过期失效时长", "QTFormulaUtils_32", "wtc-wtp-business");

    /**
     * 假期类型-跨考勤管理组织结算时长
     */
    MultiLangEnumBridge SETTLEMENT_VALUE = new MultiLangEnumBridge(
            "跨考勤管理组织结算时长", "QTFormulaUtils_33", "wtc-wtp-business");

    /**
     * 开始日期
     */
    MultiLangEnumBridge GEN_START_DATE = new MultiLangEnumBridge(
            "开始日期", "QTFormulaUtils_34", "wtc-wtp-business");

    /**
     * 结束日期
     */
    MultiLangEnumBridge GEN_END_DATE = new MultiLangEnumBridge(
            "结束日期", "QTFormulaUtils_35", "wtc-wtp-business");

    /**
     * 操作时间段-使用开始日期
     */
    MultiLangEnumBridge USE_START_DATE = new MultiLangEnumBridge(
            "使用开始日期", "QTFormulaUtils_36", "wtc-wtp-business");

    /**
     * 操作时间段-使用结束日期
     */
    MultiLangEnumBridge USE_END_DATE = new MultiLangEnumBridge(
            "使用结束日期", "QTFormulaUtils_37", "wtc-wtp-business");

    /**
     * 来源
     */
    MultiLangEnumBridge SOURCE = new MultiLangEnumBridge(
            "来源", "QTFormulaUtils_38", "wtc-wtp-business");

    /**
     * 状态
     */
    MultiLangEnumBridge BUS_STATUS = new MultiLangEnumBridge(
            "状态", "QTFormulaUtils_39", "wtc-wtp-business");

    /**
     * 假期类型-已透支时长
     */
    MultiLangEnumBridge USE_OD_VALUE = new MultiLangEnumBridge(
            "已透支时长", "QTFormulaUtils_40", "wtc-wtp-business");

    /**
     * Label stored as a detail line's status when the raw status is anything other than "1";
     * QTTieLineDetail turns this label back into "0".
     */
    MultiLangEnumBridge EFFECT_STR = new MultiLangEnumBridge(
            "生效", "QTTieLineDetail_01", "wtc-wtp-business");

    /**
     * Label stored when the raw status is "1"; QTTieLineDetail turns this label back into "1".
     * Both labels are compared as resolved strings, so they must differ in every language.
     */
    MultiLangEnumBridge IN_EFFECT_STR = new MultiLangEnumBridge(
            "失效", "QTTieLineDetail_02", "wtc-wtp-business");

    /**
     * 挂靠行政组织编码
     */
    MultiLangEnumBridge AFFILIATE_ADMIN_ORG_NUMBER = new MultiLangEnumBridge(
            "挂靠行政组织编码", "QTFormulaUtils_43", "wtc-wtp-business");

    /**
     * 开始日期
     */
    MultiLangEnumBridge START_DATE = new MultiLangEnumBridge(
            "开始日期", "QTFormulaUtils_44", "wtc-wtp-business");

    /**
     * 结束日期
     */
    MultiLangEnumBridge END_DATE = new MultiLangEnumBridge(
            "结束日期", "QTFormulaUtils_45", "wtc-wtp-business");

    /**
     * 结转失效时长
     */
    MultiLangEnumBridge CD_INVALID_VALUE = new MultiLangEnumBridge(
            "结转失效时长", "QTFormulaUtils_46", "wtc-wtp-business");
}
