/*
 * Checks person attendance periods before they are deleted. A period is referenced when an
 * attendance confirmation push record (wtam_attconpushrecord) names it; such a period must stay.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class PeriodServiceHelper {

    private static final HRBaseServiceHelper PUSH_RECORD_HELPER = new HRBaseServiceHelper("wtam_attconpushrecord");

    public static PeriodServiceHelper getInstance() {
        return WTCAppContextHelper.getBean(PeriodServiceHelper.class);
    }

    /**
     * The given person attendance period ids that nothing references, in the given order, so they
     * may be deleted. The clean task passes false for the flag; no caller asks for more.
     */
    public List<Object> checkPerAttPeriodReferences(Object[] perAttPeriodIds, boolean flag) {
        Set<Long> referenced = new HashSet<>(16);
        for (DynamicObject row : PUSH_RECORD_HELPER.queryOriginalArray("perattperiod",
                new QFilter[]{new QFilter("perattperiod", "in", Arrays.asList(perAttPeriodIds))})) {
            referenced.add(row.getLong("perattperiod"));
        }
        List<Object> unreferenced = new ArrayList<>(perAttPeriodIds.length);
        for (Object id : perAttPeriodIds) {
            if (!referenced.contains(((Number) id).longValue())) {
                unreferenced.add(id);
            }
        }
        return unreferenced;
    }
}
