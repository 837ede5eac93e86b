/*
 * Builds the task parameters for a resignation trial calculation over a set of employee shards.
 * One eagerly created shared instance is handed out by getInstance, and the helper keeps no other
 * state. genResignTrialTaskParam first fills a trial task whose window is the single resignation
 * date. It then loads those employees' quota line details for that day and keeps only the quota
 * type ids of gentype "A" and "B". If neither kind is found it returns null instead of a task.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class ResignTrialHelper {
    private static ResignTrialHelper instance = new ResignTrialHelper();

    public static ResignTrialHelper getInstance() {
        return instance;
    }

    /**
     * 创建离任试算任务参数
     *
     * @param resignDate  离任日期
     * @param calEmployee 离任人员
     * @return WTCTaskParam对象，无可试算的额度类型时为null
     */
    public WTCTaskParam genResignTrialTaskParam(Date resignDate, List<WTCTaskCalShardingDetail> calEmployee) {
        WTCTaskParam taskParams = new WTCTaskParam();
        taskParams.setTaskCategory("wtte_qttie");
        taskParams.setTrialTask(true);
        taskParams.setTaskSource("wtte_qttie");
        // Seconds since the epoch, so two calls in the same second produce the same task version
        // string.
        long mills = System.currentTimeMillis() / 1000;
        taskParams.setTaskVersion("ResignTrail_" + mills);
        // The shard list is copied into a new list, so later adds or removes on the caller's list
        // do not change the task's list.
        taskParams.setTaskShardingDetails(new ArrayList<>(calEmployee));

        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        // The same formatted resignation timestamp serves as start, end and depart date, which
        // makes the calculation window a single point in time.
        String resignDateStr = WTCDateUtils.date2Str(resignDate, "yyyy-MM-dd HH:mm:ss");
        params.put("startDate", resignDateStr);
        params.put("endDate", resignDateStr);
        params.put("saveStep", false);
        params.put("planId", AccountPlanUtil.queryQuotaDefaultPlanId());
        params.put("accountmode", "C");
        params.put("checkAuth", true);
        params.put("departDate", resignDateStr);
        taskParams.setParams(params);

        DateRange range = DateRange.range(resignDate, resignDate);
        Set<Long> attFileBoIds = calEmployee.stream().map(WTCTaskCalShardingDetail::getAttFileBoId)
                .collect(Collectors.toSet());
        LoadLineDetailParam param = LoadLineDetailParam.builder()
                .selectField("qttype.id, qttype.gentype")
                .attFileBoIds(attFileBoIds)
                .range(range)
                .rangeQueryType(QTLineDetailDBService.USE_RANGE_LIMIT)
                .build();

        // Rows whose gentype is neither "A" nor "B" are dropped below. Ids are not de-duplicated,
        // so two rows of one type give that id twice.
        List<DynamicObject> dynList = QTLineDetailDBService.loadLineDetailDyn(param);
        List<Long> qtTypes = dynList.stream().filter(dyn -> "A".equals(dyn.getString("qttype.gentype")))
                .map(dyn -> dyn.getLong("qttype.id")).collect(Collectors.toList());
        List<Long> dynQtTypes = dynList.stream().filter(dyn -> "B".equals(dyn.getString("qttype.gentype")))
                .map(dyn -> dyn.getLong("qttype.id")).collect(Collectors.toList());

        if (WTCCollections.isEmpty(qtTypes) && WTCCollections.isEmpty(dynQtTypes)) {
            return null;
        }

        // Reached only when at least one of the two lists is non-empty; the other may still be
        // empty.
        params.put("qttype", qtTypes);
        params.put("dyqttype", dynQtTypes);

        return taskParams;
    }
}
