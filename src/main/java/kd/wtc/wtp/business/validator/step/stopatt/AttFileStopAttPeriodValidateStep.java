/*
 * For files whose attendance status is stop-attendance, rejects the row when the day before its
 * bsed falls inside the person attendance period that contains the lock-to date. The state comes
 * from frozeAllInfoMap and the periods from the perAttPeriod map, both keyed by file boid in the
 * custom map. Boids in the exclude set are skipped. Messages go into the boid-keyed error map and
 * the row-index tips map, and sets already stored there are reused.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttFileStopAttPeriodValidateStep extends AbstractBaseValidateStep {
    @Override
    protected void doValidate(ValidateResult validateResult) {
        List<DynamicObject> successDataList =  validateResult.getSuccessDataList();
        if(WTCCollections.isEmpty(successDataList)){
            return;
        }
        Map<String,Object> param =  validateResult.getCustomMap();
        Map<Long, AttStateInfoBO> frozeAllInfoMap = (Map<Long, AttStateInfoBO>) param.get("frozeAllInfoMap");
        Map<Long, List<PerAttPeriod>> perAttPeriodMapGroupByFileBoId = (Map<Long, List<PerAttPeriod>>) param.get("perAttPeriod");
        Set<Long> excludeFileBoIdSet = (Set<Long>) param.get("excludeFileBoIdSet");
        Map<Long, Set<String>> errMsgMap = validateResult.getErrMsgMap();
        Map<Integer, Set<String>> tipsMap = validateResult.getErrTipsMap();
        for (int i = 0; i < successDataList.size(); i++) {
            DynamicObject dy = successDataList.get(i);
            // Only ATT_STOP rows are checked; all other rows pass untouched.
            if(!AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus"))){
                continue;
            }
            long fileBoId = dy.getLong("boid");
            // excludeFileBoIdSet is used without a null guard, so the caller must always supply
            // it.
            if(excludeFileBoIdSet.contains(fileBoId)){
                continue;
            }
            // An error set is created for every checked boid, even one that later passes, so the
            // error map can hold empty sets.
            Set<String> msgSet = errMsgMap.get(fileBoId);
            if(WTCCollections.isEmpty(msgSet)){
                msgSet = new HashSet<>(2);
                errMsgMap.put(fileBoId,msgSet);
            }
            AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(fileBoId);
            // A stop row without a state aborts the whole validation with an exception instead of
            // recording a row error.
            if(attStateInfoBO == null){
                throw new KDBizException(String.format("attstateinfo of %s is exception.",dy.getString("textname")));
            }
            // 停止考勤日期（前一日）所在的人员考勤期间已锁定时，提示先解锁再操作
            List<PerAttPeriod> perAttPeriodList =  perAttPeriodMapGroupByFileBoId.get(fileBoId);
            Date lockToDate = attStateInfoBO.getLockTo();
            if(lockToDate == null || WTCCollections.isEmpty(perAttPeriodList)){
                continue;
            }
            // Finds a period whose begin-to-end range contains lockTo, with both ends inclusive.
            // If periods overlap, findAny may return any one of them.
            Optional<PerAttPeriod> any = perAttPeriodList.stream()
                    .filter(d -> d != null && d.getPerAttBeginDate().compareTo(lockToDate)<=0 && d.getPerAttEndDate().compareTo(lockToDate) >= 0)
                    .findAny();
            if(!any.isPresent()){
                continue;
            }
            PerAttPeriod perAttPeriod = any.get();
            Date fileBseDate = dy.getDate("bsed");
            fileBseDate = WTCDateUtils.addDays(fileBseDate,-1);
            // The begin date is inclusive and the end date exclusive. If a period from the 1st to
            // the 31st is locked, a bsed on the 2nd gives the 1st and fails. A bsed on the 1st of
            // the next month gives the 31st and passes.
            if(fileBseDate.compareTo(perAttPeriod.getPerAttBeginDate())>=0 && fileBseDate.before(perAttPeriod.getPerAttEndDate())){
                String msg = ResManager.loadKDString("停止考勤日期所在人员考勤期间为锁定状态，请先解锁再操作。", "AttFileStopAttPeriodValidateStep_1", "wtc-wtp-business", new Object[0]);
                Set<String> tipsSet =  tipsMap.get(i);
                if(WTCCollections.isEmpty(tipsSet)){
                    tipsSet = new HashSet<>(2);
                    tipsMap.put(i, tipsSet);
                }
                msgSet.add(msg);
                tipsSet.add(msg);
            }
        }
    }
}
