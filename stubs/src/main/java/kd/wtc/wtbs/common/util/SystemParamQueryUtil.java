// Stand-in for the attendance base module's system parameter queries.
package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /**
     * The root organisation of attendance: the context's organisation, the only one here.
     */
    public static long getWTCRootOrg() {
        return RequestContext.get().getOrgId();
    }
}
