/*
 * Rejects attendance-file rows whose start date (bsed) is not after the lock-to date of the
 * matching attendance state. The success rows and the lookup data come from the result's custom
 * map, which the caller fills before this step runs. On edit, the state is looked up by file boid
 * in frozeAllInfoMap; on add, it is looked up by employee id in lastBoAttStateInfoMap. Each
 * failure is recorded twice: by boid in the error message map and by row index in the tips map.
 * Rows are never removed from the success list here.
 */
package kd.wtc.wtp.business.validator.step.file;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttFileLockToValidateStep extends AbstractBaseValidateStep {

    private static final Log LOG = LogFactory.getLog(AttFileLockToValidateStep.class);

    @Override
    protected void doValidate(ValidateResult validateResult) {
        LOG.info("AttFileLockToValidateStep.doValidate");
        List<DynamicObject> successDataList =  validateResult.getSuccessDataList();
        if(WTCCollections.isEmpty(successDataList)){
            return;
        }
        Map<String,Object> param =  validateResult.getCustomMap();
        Map<Long, AttStateInfoBO> frozeAllInfoMap = (Map<Long, AttStateInfoBO>) param.get("frozeAllInfoMap");
        Map<Long, AttStateInfoBO> lastBoAttStateInfoMap = (Map<Long, AttStateInfoBO>) param.get("lastBoAttStateInfoMap");
        Set<Long> excludeFileBoIdSet = (Set<Long>) param.get("excludeFileBoIdSet");
        // Boolean.TRUE.equals treats a missing or null isAdd entry as false, which selects the
        // edit lookup.
        boolean isAdd = Boolean.TRUE.equals(param.get("isAdd"));
        Map<Long, Set<String>> errMsgMap = validateResult.getErrMsgMap();
        Map<Integer, Set<String>> errTipsMap = validateResult.getErrTipsMap();
        for (int i = 0; i < successDataList.size(); i++) {
            DynamicObject modifyDy = successDataList.get(i);
            long fileBoId = modifyDy.getLong("boid");
            AttStateInfoBO attStateInfoBO = null;
            // The two lookups exclude each other on isAdd. A missing map leaves attStateInfoBO
            // null, and the row then passes.
            if (!isAdd && frozeAllInfoMap != null) {
                attStateInfoBO = frozeAllInfoMap.get(fileBoId);
            }
            if (isAdd && lastBoAttStateInfoMap != null) {
                // On add, the key is the employee base-data id rather than the file boid.
                long employeeId = WTCDynamicObjectUtils.getBaseDataId(modifyDy, "employee");
                attStateInfoBO = lastBoAttStateInfoMap.get(employeeId);
            }
            // A null excludeFileBoIdSet excludes nothing. Excluded boids and rows without a state
            // are skipped.
            if ((excludeFileBoIdSet == null || !excludeFileBoIdSet.contains(fileBoId)) && attStateInfoBO != null) {
                Date lockToDate = attStateInfoBO.getLockTo();
                // A missing lockTo or bsed means there is nothing to compare, so the row passes.
                if (lockToDate != null  && modifyDy.getDate("bsed") != null) {
                    // Equal dates fail too: a bsed equal to lockTo is rejected, and only a bsed at
                    // least one day later passes.
                    if (!modifyDy.getDate("bsed").after(lockToDate)) {
                        // computeIfAbsent keeps any set already stored for this boid or index, so
                        // messages from several steps accumulate instead of overwriting each
                        // other.
                        Set<String> msgSet = errMsgMap.computeIfAbsent(fileBoId, k -> new HashSet<>(2));
                        Set<String> indexMsgSet = errTipsMap.computeIfAbsent(i, k -> new HashSet<>(2));
                        String failMsg;
                        // Add and edit use different wording (file start date versus effective
                        // date), but both carry the same formatted lockTo date.
                        if(isAdd) {
                            failMsg = String.format(Locale.ROOT, ResManager
                                            .loadKDString("档案开始日期只能晚于该人员的已锁定至%s。", "AttFileModifyCheckService_10", "wtc-wtp-business", new Object[0])
                                    , WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockToDate));
                        }else {
                            failMsg = String.format(Locale.ROOT, ResManager
                                            .loadKDString("生效日期只能晚于该人员的已锁定至%s。", "AttFileModifyCheckService_9", "wtc-wtp-business", new Object[0])
                                    , WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockToDate));
                        }
                        msgSet.add(failMsg);
                        indexMsgSet.add(failMsg);
                    }
                }
            }
        }
    }
}
