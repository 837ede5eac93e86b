/*
 * Localized texts of HR coordination.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class CoordinationKDString {

    private CoordinationKDString() {
    }

    /**
     * A generic unknown-error text asking the user to contact the administrator, loaded from
     * wtc-wtp-business under key CoordinationKDString_0.
     */
    public static String sysUnKnowError() {
        return ResManager.loadKDString("系统未知错误，请联系管理员。", "CoordinationKDString_0", "wtc-wtp-business");
    }
}
