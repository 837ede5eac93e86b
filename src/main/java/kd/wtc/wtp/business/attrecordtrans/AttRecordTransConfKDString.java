/*
 * Supplies the localized messages for the attendance-record transfer configuration. Each method
 * loads its text from the wtc-wtte-business resource at call time through ResManager.
 */
package kd.wtc.wtp.business.attrecordtrans;

import kd.bos.dataentity.resource.ResManager;

/**
 * 出勤记录项目转存多语言字符
 */
public class AttRecordTransConfKDString {

    /**
     * The text is resolved on every call, so it follows the locale current at that moment rather
     * than one fixed when the class loads.
     */
    public static String transTypeNotSelected() {
        return ResManager.loadKDString("请先选择转存类型", "AttRecordTranConfKDString_0", "wtc-wtte-business", new Object[0]);
    }

    public static String metadataParseFail() {
        return ResManager.loadKDString("元数据字段解析失败，请检查实体配置。", "AttRecordTranConfKDString_1", "wtc-wtte-business", new Object[0]);
    }

    public static String metadataParseEmpty() {
        return ResManager.loadKDString("没有可选择字段。", "AttRecordTranConfKDString_2", "wtc-wtte-business", new Object[0]);
    }

    public static String releasedEntryCannotDelete() {
        return ResManager.loadKDString("已发布的记录不允许删除", "AttRecordTranConfKDString_3", "wtc-wtte-business", new Object[0]);
    }
}
