/*
 * Background job that finds current attendance files lacking a person attendance period far enough
 * ahead and hands them to period generation. Every current file id is loaded without a permission
 * check, ordered by id, and put into attFileBoIdSet. The files are then queried in batches of
 * 10000 for periods with busi status "1" on a probe day, and each file that has one is struck from
 * the set. What remains is passed once to PeriodSyncFormService to run in the background, so the
 * set must be fully pruned before that call.
 */
package kd.wtc.wtp.business.task;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * 人员考勤期间全量生成
 */
public class PersonAttPeriodAllSyncTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(PersonAttPeriodAllSyncTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("PerAttPeriodSyncTask.execute start");
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setBeCurrent(true);
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setOrderBy("id");
        attFileQueryParam.setProperties("id");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Starts as every current file id, shrinks as periods are found, and ends as the set of
        // files to generate for.
        Set<Long> attFileBoIdSet = attFileDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        int batchSize = 10000;
        // Number of years after the current one in which the probe day lies; the parameter falls
        // back to 1 when it is not set.
        Integer syncYear = WTCAppContextHelper.getWTCParams().getInteger("kd.wtc.wtp.perattperiod.sync.timerange.year", 1);
        for (int start = 0; start < attFileDys.size(); start += batchSize) {
            int end = Math.min(start + batchSize, attFileDys.size());
            List<DynamicObject> batchFileDys = attFileDys.subList(start, end);
            PerAttPeriodQueryParam periodQueryParam = new PerAttPeriodQueryParam();
            periodQueryParam.setBusiStatus("1");
            Integer nowYear = WTCDateUtils.getNowYear();
            // With the default of 1, the probe day is the last day of December of next year at
            // zero time. It is used as both the start and the end date of the query.
            Date lastDayOfMonth = WTCDateUtils.getZeroDate(WTCDateUtils.getLastDayOfMonth(nowYear + syncYear, 12));
            periodQueryParam.setStartDate(lastDayOfMonth);
            periodQueryParam.setEndDate(lastDayOfMonth);
            periodQueryParam.setAttFileBoIdSet(batchFileDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));

            List<PerAttPeriod> perAttPeriods = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(periodQueryParam);
            for (PerAttPeriod perAttPeriod : perAttPeriods) {
                // A file with several matching periods is removed on the first one; later removals
                // do nothing.
                attFileBoIdSet.remove(perAttPeriod.getFileBoId());
            }
        }

        // If no current files exist, or every file already has a period, an empty set is still
        // passed on.
        PeriodSyncFormService.getInstance().runPeriodSynTaskBackground(attFileBoIdSet, PerAttPeriodKDString.perAttPeriodSynTaskName());
    }
}
