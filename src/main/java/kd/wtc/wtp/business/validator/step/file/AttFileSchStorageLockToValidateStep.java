/*
 * Checks attendance-file schedule records against the lock-to date of their file's attendance
 * state. The operateKey in the custom map selects the delete check or the save check. Both read
 * their lookup maps from the custom map. For each failing row, both put a one-message set under
 * the row index in the tips map and under the record id in the error message map, replacing any
 * set already there. The save-time date comparisons are delegated to AttFileScheduleCheckService.
 */
package kd.wtc.wtp.business.validator.step.file;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttFileSchStorageLockToValidateStep extends AbstractBaseValidateStep {

    private static final Log LOG = LogFactory.getLog(AttFileSchStorageLockToValidateStep.class);

    @Override
    protected void doValidate(ValidateResult validateContext) {
        LOG.info("AttFileSchStorageLockToValidateStep.doValidate");
        // An empty check list or an empty custom map ends the step with no errors.
        if (WTCCollections.isEmpty(validateContext.getCheckDataList()) || WTCCollections.isEmpty(validateContext.getCustomMap())) {
            return;
        }
        Object operateKey = validateContext.getCustomMap().get("operateKey");
        // Any operateKey other than delete, including null, goes to checkSave.
        if("delete".equals(operateKey)){
            checkInValid(validateContext);
        } else {
            checkSave(validateContext);
        }
    }

    /**
     * For deletion, a record fails when its startdate is on or before the lockTo of the state
     * found by its attfileid.id.
     */
    private void checkInValid(ValidateResult validateContext){
        Map<Long, AttStateInfoBO> attStateInfoBOMap = (Map<Long, AttStateInfoBO>) validateContext.getCustomMap().get("attStateInfoBOMap");
        //校验生效日期是否在已锁定至之后
        OperateOption option = (OperateOption)validateContext.getCustomMap().get("option");
        for (int i = 0; i < validateContext.getCheckDataList().size(); i++) {
            DynamicObject dataEntity = validateContext.getCheckDataList().get(i);
            long id = dataEntity.getLong("id");
            //考勤档案排班生效日期
            Date date = dataEntity.getDate("startdate");
            //考勤档案
            Long attFileBoId= dataEntity.getLong("attfileid.id");
            // Every attfileid must have an entry in attStateInfoBOMap, and option must be in the
            // custom map, because both are dereferenced without a null check.
            AttStateInfoBO attStateInfoBO = attStateInfoBOMap.get(attFileBoId);
            //工号
            String fileNumber = dataEntity.getString("attfileid.number");
            Date lockTo = attStateInfoBO.getLockTo();
            String indexStr = (String)option.getVariables().get(dataEntity.getPkValue().toString());
            // The row shown to the user is the stored index plus one, so a stored index of 4 shows
            // as row 5 and a missing entry shows as row 1.
            String row = String.valueOf(Integer.parseInt(indexStr == null ? "0" :indexStr) + 1);
            String errMsg = null;
            // A null lockTo never fails a record. When lockTo is set, startdate must be non-null.
            if(lockTo != null && !date.after(lockTo)){
                //生效日期只能晚于该人员的已锁定至日期
                if (option.containsVariable("attfileid")) {
                    errMsg = AttFileKDString.getFileSchLockTips(fileNumber, WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo));
                } else if (validateContext.getCheckDataList().size() == 1) {
                    errMsg = AttFileKDString.getFileSchLockTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo));
                } else {
                    errMsg = AttFileKDString.getFileSchLockTipsSeq(WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo), row);
                }
            }
            if(WTCStringUtils.isNotEmpty(errMsg)){
                Set<String> errMsgSet = Sets.newHashSet(errMsg);
                // put replaces, rather than merges with, any set another step stored under the
                // same index or id.
                validateContext.getErrTipsMap().put(i,errMsgSet);
                validateContext.getErrMsgMap().put(id,errMsgSet);
            }
        }
    }

    /**
     * For saving, lock-to dates are gathered per file boid. On time-history pages a record is
     * checked only when a card exists; on other pages it is always checked.
     */
    private void checkSave(ValidateResult validateContext){
        Map<Long, AttStateInfoBO> attStateInfoBOMap = (Map<Long, AttStateInfoBO>) validateContext.getCustomMap().get("attStateInfoBOMap");
        Map<Long, DynamicObject> scheduleDyMap = (Map<Long, DynamicObject>) validateContext.getCustomMap().get("scheduleDyMap");
        //按基础档案分组排班档案
        Map<Long, List<DynamicObject>> scheduleDyGroupMap = (Map<Long, List<DynamicObject>>) validateContext.getCustomMap().get("scheduleDyGroupMap");
        String pageNumber = (String) validateContext.getCustomMap().get("pageNumber");
        // States without a lockTo are dropped. When two states share a file boid, the first one
        // met wins, which keeps toMap from throwing on the duplicate key.
        Map<Long, Date> storageMap = attStateInfoBOMap.values().stream().filter(arg -> arg.getLockTo() != null).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo, (oldValue, newValue) -> oldValue));
        // The page number decides, through AttFileScheduleConfig, which service check runs, and it
        // is also passed on to that check.
        boolean isTimeHis = AttFileScheduleConfig.getIsTimeHisByPageNumber(pageNumber);
        for (int i = 0; i < validateContext.getCheckDataList().size(); i++) {
            DynamicObject schDy = validateContext.getCheckDataList().get(i);
            // Null entries in the check list are skipped and record nothing.
            if(schDy == null){
                continue;
            }
            long id = schDy.getLong("id");
            String errMsg = null;
            if(isTimeHis) {
                // Rows for which checkCardExists returns false get no error on time-history pages.
                if (AttFileScheduleCheckService.getInstance().checkCardExists(scheduleDyGroupMap, schDy)) {
                    errMsg = AttFileScheduleCheckService.getInstance().checkStorageToDateNoTime(storageMap, schDy, pageNumber);
                }
            } else {
                // Only this branch passes scheduleDyMap to the service check.
                errMsg = AttFileScheduleCheckService.getInstance().checkStorageToDate(scheduleDyMap, storageMap, schDy, pageNumber);
            }
            if(WTCStringUtils.isNotEmpty(errMsg)){
                Set<String> errMsgSet = Sets.newHashSet(errMsg);
                validateContext.getErrTipsMap().put(i,errMsgSet);
                validateContext.getErrMsgMap().put(id,errMsgSet);
            }
        }
    }
}
