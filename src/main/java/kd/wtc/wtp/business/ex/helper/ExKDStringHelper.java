/*
 * Localized texts of the exception condition filters.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;

public class ExKDStringHelper {

    /**
     * Throwing here keeps even reflective calls from creating an instance, so every member is used
     * statically.
     */
    private ExKDStringHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Each call looks up its text by key in the wtc-wtp-business resources, with the Chinese
     * literal given as the text.
     */
    public static String unLimitStr() {
        return ResManager.loadKDString("无限制", "ExKDStringHelper_0", "wtc-wtp-business");
    }

    public static String getAndStr() {
        return ResManager.loadKDString("并且", "ExKDStringHelper_1", "wtc-wtp-business");
    }

    public static String getPerhapsStr() {
        return ResManager.loadKDString("或者", "ExKDStringHelper_2", "wtc-wtp-business");
    }

    /**
     * Returns the message that at most ten filter conditions may be set, not a number.
     */
    public static String getMaxConditionNum() {
        return ResManager.loadKDString("过滤条件最多设置10个。", "ExKDStringHelper_3", "wtc-wtp-business");
    }
}
