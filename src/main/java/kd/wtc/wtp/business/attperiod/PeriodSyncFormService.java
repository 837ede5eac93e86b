/*
 * Runs person attendance period generation as a task for a set of attendance files: it finds the
 * person of each current file and hands the files to PerAttPeriodDataService, which generates,
 * reconciles and saves the periods and reports one detail per file.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;

public class PeriodSyncFormService {

    private static final Log LOG = LogFactory.getLog(PeriodSyncFormService.class);

    public static PeriodSyncFormService getInstance() {
        return WTCAppContextHelper.getBean(PeriodSyncFormService.class);
    }

    /**
     * Generates the person attendance periods of the files in the task named taskName, on the
     * thread of the caller, which the host runs as a background job, and returns the details.
     */
    public List<PeriodTaskDetail> runPeriodSynTaskBackground(Set<Long> attFileBoIds, String taskName) {
        LOG.info("PeriodSyncFormService task {} starts for {} files", taskName, attFileBoIds.size());
        if (attFileBoIds.isEmpty()) {
            return Collections.emptyList();
        }
        Map<Long, Long> fileBoIdAndPersonIdMap = new HashMap<>(attFileBoIds.size());
        for (DynamicObject file : new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("boid,employee",
                new QFilter[]{new QFilter("boid", "in", attFileBoIds), new QFilter("iscurrentversion", "=", Boolean.TRUE)})) {
            fileBoIdAndPersonIdMap.put(file.getLong("boid"), WTCDynamicObjectUtils.getBaseDataId(file, "employee"));
        }
        List<PeriodTaskDetail> details = PerAttPeriodDataService.getInstance()
                .processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false, false);
        for (PeriodTaskDetail detail : details) {
            LOG.info("PeriodSyncFormService task {} file {}: {} {}", taskName, detail.getAttFileBoId(),
                    detail.getTaskDetailState(), detail.getExInfo());
        }
        return details;
    }
}
