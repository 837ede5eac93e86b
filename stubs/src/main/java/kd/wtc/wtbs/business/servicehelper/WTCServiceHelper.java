// Stand-in for the attendance base module's calls of other applications' services. Each named
// method reaches a small in-process stand-in (RemoteServices) that does its work on the store; a
// service that has none fails as an unreachable service would.
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.exception.KDBizException;

public final class WTCServiceHelper {

    private WTCServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object[] params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeWtcWtsBizService(String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke("wts", serviceName, methodName, params);
    }

    static KDBizException unreachable(String appId, String serviceName, String methodName) {
        return new KDBizException("service not reachable: " + appId + "." + serviceName + "." + methodName);
    }
}
