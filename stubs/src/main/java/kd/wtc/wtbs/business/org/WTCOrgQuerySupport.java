// Stand-in for the attendance base module's organisation queries: administrative organisation
// versions are haos_adminorghr rows (boid = the organisation, bsed, bsled).
package kd.wtc.wtbs.business.org;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCOrgQuerySupport {

    private static final WTCOrgQuerySupport INSTANCE = new WTCOrgQuerySupport();

    public static WTCOrgQuerySupport getInstance() {
        return INSTANCE;
    }

    /**
     * The versions of the organisations that overlap [startDate, endDate], as maps of their
     * fields, by organisation.
     */
    public Map<Long, List<Map<String, Object>>> queryAdminOrgVersionByTimePeriodToMap(Date startDate, Date endDate,
                                                                                     List<Long> orgIds) {
        return new HRBaseServiceHelper("haos_adminorghr").queryOriginalCollection("id,boid,bsed,bsled",
                new QFilter[]{new QFilter("boid", "in", orgIds), new QFilter("bsed", "<=", endDate),
                        new QFilter("bsled", ">=", startDate)}, "bsed").stream()
                .collect(Collectors.groupingBy(version -> version.getLong("boid"),
                        Collectors.mapping(WTCOrgQuerySupport::fields, Collectors.toList())));
    }

    private static Map<String, Object> fields(DynamicObject version) {
        return new HashMap<>(version.getValues());
    }
}
