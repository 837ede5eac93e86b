// Stand-in for the attendance base module's system parameter queries.
package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /**
     * The root organisation of attendance: the context's organisation, the only one here.
     */
    public static long getWTCRootOrg() {
        return RequestContext.get().getOrgId();
    }

    /**
     * The application's parameter at the attendance root organisation.
     */
    public static Object loadAppParameterFromCache(String key, String appId) {
        return SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(appId, getWTCRootOrg()), key);
    }
}
