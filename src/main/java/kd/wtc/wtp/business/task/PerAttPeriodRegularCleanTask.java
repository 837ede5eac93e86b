/*
 * Scheduled job that deletes person attendance period records in batches. It loads the ids of
 * every period with busi status "0", removes duplicates, then walks them in slices of BATCH_SIZE.
 * Each slice goes through PeriodServiceHelper's reference check, and only the ids that check
 * returns are deleted from wtp_perattperiod. Any id the check holds back survives the run. Each
 * slice is checked and deleted on its own, so a failure in a later slice leaves earlier deletions
 * in place.
 */
package kd.wtc.wtp.business.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;

public class PerAttPeriodRegularCleanTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(PerAttPeriodSyncTask.class);
    /**
     * Caps how many ids go into one reference check and one delete call.
     */
    private static final int BATCH_SIZE = 2000;

    //定时分批清除失效且未被引用的人员考勤期间
    @Override
    public void execute(RequestContext ctx, Map<String, Object> param) throws KDException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("PerAttPeriodRegularCleanTask start");
        }
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setBusiStatus("0");
        queryParam.setProperties("id");
        List<DynamicObject> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(queryParam);
        if(CollectionUtils.isEmpty(perAttPeriodList)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("PerAttPeriodRegularCleanTask.invalidPerAttPeriodId is empty.");
            }
            return;
        }
        // distinct keeps a period id from being checked or deleted twice. The loaded objects are
        // then cleared, so only the id list is held while batching.
        List<Object> allIds = perAttPeriodList.stream().map(dy -> dy.get("id"))
                .distinct().collect(Collectors.toList());
        perAttPeriodList.clear();
        if(LOG.isDebugEnabled()){
            LOG.debug("PerAttPeriodRegularCleanTask.invalidPerAttPeriodId size: {} ", allIds.size());
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
        for(int i=0;i< allIds.size(); i+=BATCH_SIZE){
            // subList is a view over allIds, which the loop never changes. With 4500 ids the
            // slices are [0,2000), [2000,4000) and [4000,4500).
            List<Object> batchIds = allIds.subList(i, Math.min(i+BATCH_SIZE, allIds.size()));
            List<Object> deleteList = PeriodServiceHelper.getInstance().checkPerAttPeriodReferences(batchIds.toArray(), false);
            // An empty result means no id in this slice came back from the reference check, so no
            // delete is issued for it.
            if (!CollectionUtils.isEmpty(deleteList)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("PerAttPeriodRegularCleanTask batch[{}-{}] deleteList size: {} ", i, Math.min(i + BATCH_SIZE, allIds.size()), deleteList.size());
                }
                helper.delete(deleteList.toArray());
            }
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("PerAttPeriodRegularCleanTask end");
        }
    }

}
