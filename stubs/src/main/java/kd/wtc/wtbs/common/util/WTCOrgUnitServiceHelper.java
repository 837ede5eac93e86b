// Stand-in for the attendance base module's organisation helpers: the HR root organisation is the
// request context's organisation.
package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;

public final class WTCOrgUnitServiceHelper {

    private WTCOrgUnitServiceHelper() {
    }

    public static long getHRDefaultRootOrgId() {
        return RequestContext.get().getOrgId();
    }
}
