/*
 * Localized texts of the plans on attendance-file schedules.
 */
package kd.wtc.wtp.constants.attfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * Static lookups of fixed keys in wtc-wtp-business. The private constructor leaves only static
 * use.
 */
public class AttFileBaseKDString {

    private AttFileBaseKDString() {
    }

    public static String planDataErrorTips(String name) {
        return ResManager.loadKDString("方案{0}不存在或已失效。", "AttFileBaseKDString_0", "wtc-wtp-business", name);
    }

    /**
     * Takes start and end already formatted as strings and places them in {0} and {1}, with the
     * plan name in {2}, so the arguments must keep this order.
     */
    public static String planDateTips(String start, String end, String name) {
        return ResManager.loadKDString("{0}至{1}不在方案{2}的有效期内。", "AttFileBaseKDString_1", "wtc-wtp-business",
                start, end, name);
    }

    /**
     * Uses the same placeholder order as planDateTips, but a separate key for a quota plan.
     */
    public static String planQTDateTips(String start, String end, String name) {
        return ResManager.loadKDString("{0}至{1}不在定额方案{2}的有效期内。", "AttFileBaseKDString_2", "wtc-wtp-business",
                start, end, name);
    }
}
