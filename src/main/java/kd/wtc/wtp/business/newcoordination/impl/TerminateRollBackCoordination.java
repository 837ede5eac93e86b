/*
 * Rolls back a termination one bill at a time. doFileCoordination finds the employee's files by
 * the rule's effective date and requires the stop-attendance tag. It then applies the license
 * check, reloads all records by boid and runs the inherited auto-rollback check. Finally it
 * invokes the resigrollback operation on wtp_attfilebase. doCoordination maps every bill through
 * it, giving one result per bill. Checks fail fast with a localized message, and a failure of
 * the final operation is logged and marks the result as unsuccessful.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 离职撤销协调类
 */
public class TerminateRollBackCoordination extends AbstractCoordination{

    /**
     * Used only to log a failed resigrollback operation.
     */
    private static final Log LOG = LogFactory.getLog(TerminateRollBackCoordination.class);


    private CoordinationResult doFileCoordination(CoordVerifyBill coordVerifyBill){
        CoordinationResult result = new CoordinationResult();
        // The result starts as a success. Each early return below sets it to false with its own
        // localized message, so the check order decides the reported reason.
        result.setSuccess(true);
        DynamicObject verifyBillDy = coordVerifyBill.getVerifyBillDy();
        result.setVerifyBillId(verifyBillDy.getLong("id"));
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(verifyBillDy,"employeev");
        if (employeeId == 0L){
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("员工信息为空。", "TerminateRollBackCoordination_0", "wtc-wtp-business", new Object[0]));
            return result;
        }
        DynamicObject ruleParamDy = coordVerifyBill.getCoordRuleParamDy();
        Date effectDate = ruleParamDy.getDate("effecttime_z");
        // Element 0 of this list is the file used below for the stop-tag check, the license check
        // and the boid lookup.
        List<DynamicObject> attFileList =  CoordinationHelper.getInstance().getEntryDateByEffectDate(employeeId,effectDate);
        if (WTCCollections.isEmpty(attFileList)){
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("没有这个员工的的档案信息。", "TerminateRollBackCoordination_1", "wtc-wtp-business", new Object[0]));
            return result;
        }
        /*如果档案未停止考勤，提示 人员最晚的考勤档案未停止考勤，无需执行 */
        if (! CoordinationHelper.getInstance().checkAttFileIfHaveStopAttTag(attFileList)){
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("人员最晚的考勤档案未停止考勤，无需执行。", "TerminateRollBackCoordination_2", "wtc-wtp-business", new Object[0]));
            return result;
        }
        /*执行卡控校验*/
        Map<String,List<Long>> dealRes = AttFileCertService.getUpdateCertDealId(Collections.singletonList(attFileList.get(0)));
        Map<String,Object> checkRes = CertService.certControl("wtp","wtp_attfilebase",dealRes.get("add"), CertControlType.VALIDATORANDAPPLYCHECK );
        Map<String,String> msg = (Map<String,String>)checkRes.get("msg");
        if(Boolean.TRUE.equals(checkRes.get(CertService.FORBIDDEN))) {
            result.setSuccess(false);
            result.setMessage(msg.get("message"));
            return result;
        }else if(msg.get(CertService.SHOW_MESSAGE).equals(Boolean.TRUE.toString())){
            result.setSuccess(true);
            result.setMessage(msg.get("message"));
        }
        // The list is replaced by all records that share the first file's boid. The emptiness
        // check is repeated with the same message key.
        long fileBoId = attFileList.get(0).getLong("boid");
        attFileList =  CoordinationHelper.getInstance().queryAttListByBoId(fileBoId);
        if (WTCCollections.isEmpty(attFileList)){
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("没有这个员工的的档案信息。", "TerminateRollBackCoordination_1", "wtc-wtp-business", new Object[0]));
            return result;
        }

        // The auto-rollback check runs after the license check, so a forbidden license is reported
        // in place of an auto-rollback refusal.
        CoordinationResult autoCheckResult = checkDataForAutoRollBack(verifyBillDy);
        if (!autoCheckResult.isSuccess()){
            result.setSuccess(false);
            result.setMessage(autoCheckResult.getMessage());
            return result;
        }
        if (WTCStringUtils.isNotEmpty(autoCheckResult.getMessage())){
            result.setMessage(autoCheckResult.getMessage());
        }

        // The operation receives ishasright, wtc_ignore_resirollback_validate and fromcoordination
        // as "true", plus the bill id as coordBillId.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright","true");
        option.setVariableValue("wtc_ignore_resirollback_validate", "true");
        option.setVariableValue("fromcoordination", "true");
        if (coordVerifyBill.getVerifyBillDy() != null){
            option.setVariableValue("coordBillId", coordVerifyBill.getVerifyBillDy().getString("id"));
        }
        // The operation is keyed by fileBoId, the boid shared by the reloaded records, not by a
        // single record id.
        OperationResult operationResult = AttFileCoreDataService.getInstance().getOperationService()
                .localInvokeOperation("resigrollback", "wtp_attfilebase", new Object[]{fileBoId}, option);

        // A failed operation is logged and sets success to false with the operation's error
        // messages joined.
        if (operationResult != null){
            if (!operationResult.isSuccess()) {
                LOG.info("discardAttFile.rollback.file.fail:{}", operationResult);
                result.setSuccess(false);
                result.setMessage(operationResult.getAllErrorOrValidateInfo().stream()
                        .map(IOperateInfo::getMessage).collect(Collectors.joining()));
            }
            if (operationResult.getCustomData() != null) {
                // A non-empty rollbackFileOnly value in the custom data replaces the message with
                // text built by AttFileKDString.fileRollbackOnly, overwriting any license or
                // auto-rollback notice.
                String rollbackFileOnly = (String) operationResult.getCustomData().get("rollbackFileOnly");
                if (StringUtils.isNotEmpty(rollbackFileOnly)) {
                    result.setMessage(AttFileKDString.fileRollbackOnly(rollbackFileOnly));
                }
            }
        }
        return result;

    }


    /**
     * @param coordVerifyBills - 协调信息数据
     * @return java.util.List<kd.wtc.wtp.business.newcoordination.CoordinationResult>
     * @description 离职撤销协调调整
     */
    @Override
    public List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills) {
        // Bills are processed independently in array order, one result each, and an empty array
        // gives an empty list.
        return Arrays.stream(coordVerifyBills).map(this::doFileCoordination).collect(Collectors.toList());
    }
}
