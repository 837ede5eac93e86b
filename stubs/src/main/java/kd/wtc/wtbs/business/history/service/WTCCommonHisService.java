// Stand-in for the attendance base module's history (timeline) service over the in-memory store.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class WTCCommonHisService {

    private WTCCommonHisService() {
    }

    /**
     * Timeline rows in effect today: the version range [bsed, bsled] holds today.
     */
    public static QFilter getEffectingQFilter() {
        Date now = new Date();
        return new QFilter("bsed", "<=", now).and(new QFilter("bsled", ">=", WTCDateUtils.getZeroDate(now)));
    }
}
