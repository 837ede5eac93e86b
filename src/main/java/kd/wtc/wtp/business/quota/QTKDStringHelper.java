/*
 * Supplies the localized message texts for quota setup. Each static method loads one resource
 * string by its key from the wtc-wtp-business project, so callers get the text in the current
 * language. Texts with {0}-style placeholders come back unfilled, because an empty argument array
 * is passed, so callers must format them themselves.
 */
package kd.wtc.wtp.business.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * <p>额度-KDString
 */
public class QTKDStringHelper {
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * Throws so the class is never instantiated, even through reflection; only the static methods
     * are meant to be used.
     */
    private QTKDStringHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String qtType() {
        return ResManager.loadKDString("请先录入“定额类型”。", "QTKDStringHelper_1", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String getBaseResultStr() {
        return ResManager.loadKDString("定额标准时长：{0}{1}", "QTKDStringHelper_3", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String getBaseAttItemStr(){
        return ResManager.loadKDString("标准时长：{0}；享有时长：{1}；可用时长：{2}。", "QTKDStringHelper_6", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String getDyBaseResultStr() {
        return ResManager.loadKDString("定额标准时长由{0}生成", "QTKDStringHelper_5", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String getDyBaseAttItemStr(){
        return ResManager.loadKDString("标准时长：{0}；享有时长：{1}；可用时长：{2}；额外生成时长：{3}。", "QTKDStringHelper_4", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String genConfigClearEntity() {
        return ResManager.loadKDString("更改定额类型将清空已录入的“条件信息”分录数据。是否继续？", "QTKDStringHelper_11", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String qtQualificationEntity() {
        return ResManager.loadKDString("条件分录不能为空，请录入“条件”和“条件逻辑”。", "QTKDStringHelper_19", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String qtQualificationCondattitem() {
        return ResManager.loadKDString("“考勤项目”", "QTKDStringHelper_13", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String qtQualificationCondrel() {
        return ResManager.loadKDString("“关系”", "QTKDStringHelper_14", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String qtQualificationCondVal() {
        return ResManager.loadKDString("“值”", "QTKDStringHelper_15", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String qtQualificationSpliStr() {
        return ResManager.loadKDString("、", "QTKDStringHelper_18", WTC_WTP_BUSINESS, new Object[0]);
    }
    /**
     * {0} is the row number and {1} the text of what must be filled in on that row; both are
     * filled by the caller.
     */
    public static String qtQualificationIndex() {
        return ResManager.loadKDString("请填写第{0}行：{1}。", "QTKDStringHelper_17", WTC_WTP_BUSINESS, new Object[0]);
    }
}
