/*
 * Localized texts of person attendance periods.
 */
package kd.wtc.wtp.constants.attperiod;

import kd.bos.dataentity.resource.ResManager;

public class PerAttPeriodKDString {

    /**
     * Private, so the texts are reached only through the static methods.
     */
    private PerAttPeriodKDString() {
    }

    /**
     * Each method looks its text up by key in the wtc-wtp-business resources, passing the Chinese
     * literal along.
     */
    public static String perAttPeriodSynTaskName() {
        return ResManager.loadKDString("人员考勤期间全量生成", "PerAttPeriodKDString_0", "wtc-wtp-business");
    }

    public static String empDeletedTips() {
        return ResManager.loadKDString("人员考勤档案版本已删除。", "PerAttPeriodKDString_1", "wtc-wtp-business");
    }
}
