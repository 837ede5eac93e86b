// Stand-in for the HR base module's calls of other applications' services: they reach the same
// in-process stand-ins as the attendance module's calls.
package kd.hr.hbp.business.servicehelper;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object[] params) {
        return WTCServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
    }
}
