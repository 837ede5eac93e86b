/*
 * Rolls back an entry one bill at a time. doCoordination maps each bill through
 * doFileCoordination, which checks the employee, finds the attendance files for the rule's
 * effective date, runs the inherited auto-rollback check, then discards those files through
 * CoordinationOperateExecutor. Each bill yields exactly one CoordinationResult that carries the
 * bill id. Failures are recorded in the result rather than thrown, so later bills still run.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.newcoordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;

public class EntryRollBackCoordination extends AbstractCoordination {




    /**
     * @param coordVerifyBill - 协调信息数据
     * @return kd.wtc.wtp.business.newcoordination.CoordinationResult
     * @description 入职撤销协调
     */
    private CoordinationResult doFileCoordination(CoordVerifyBill coordVerifyBill){
        // The result starts as a success and is only downgraded. Every early return sets success
        // to false with a localized message, so the order of the checks decides which message a
        // bill gets.
        CoordinationResult result = new CoordinationResult();
        result.setSuccess(true);
        DynamicObject verifyBillDy = coordVerifyBill.getVerifyBillDy();
        result.setVerifyBillId(verifyBillDy.getLong("id"));
        // A zero id is treated as no employee, and the bill stops before any file query.
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(verifyBillDy,"employeev");
        if (employeeId == 0L){
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("员工信息为空。", "EntryRollBackCoordination_0", "wtc-wtp-business", new Object[0]));
            return result;
        }
        DynamicObject ruleParamDy = coordVerifyBill.getCoordRuleParamDy();
        // The effecttime_z date from the rule parameter object selects which attendance files the
        // helper returns for this employee.
        Date effectDate = ruleParamDy.getDate("effecttime_z");
        List<DynamicObject> attFileList =  CoordinationHelper.getInstance().getAttFileListByEffectDate(employeeId,effectDate);
        if (WTCCollections.isEmpty(attFileList)){
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("没有这个员工的档案信息。", "EntryRollBackCoordination_1", "wtc-wtp-business", new Object[0]));
            return result;
        }
        /*判断该业务是否可自动回滚*/
        CoordinationResult autoCheckResult = checkDataForAutoRollBack(verifyBillDy);
        if (!autoCheckResult.isSuccess()){
            result.setSuccess(false);
            result.setMessage(autoCheckResult.getMessage());
            return result;
        }
        // A non-empty message that comes with success is kept as a notice on an otherwise
        // successful result.
        if (WTCStringUtils.isNotEmpty(autoCheckResult.getMessage())){
            result.setMessage(autoCheckResult.getMessage());
        }
        List<Tuple<List<DynamicObject>, CoordVerifyBill>> list = new ArrayList<>(49);
        list.add(Tuple.of(attFileList,coordVerifyBill));
        // All found files are paired with this bill in a single tuple, so only the first
        // OperationResult returned is inspected.
        List<OperationResult> results = CoordinationOperateExecutor.getInstance().discardAttFiles(list);
        OperationResult otherResult = new OperationResult();
        otherResult.setSuccess(false);
        // A null or empty result list is replaced by a locally built result marked as failed, so
        // an executor that returns nothing is reported as a failure, not as a success.
        OperationResult operationResult = WTCCollections.isNotEmpty(results) ? results.get(0) : otherResult;
        if (operationResult!= null && !operationResult.isSuccess()) {
            result.setSuccess(false);
            List<IOperateInfo> allErrorInfo = operationResult.getAllErrorOrValidateInfo();
            if (WTCCollections.isNotEmpty(allErrorInfo)){
                StringBuilder errMsg = new StringBuilder();
                // Error messages are joined with no separator; for example, "A." and "B." become
                // "A.B.".
                allErrorInfo.forEach(x -> errMsg.append(x.getMessage()));
                result.setMessage(errMsg.toString());
            }else{
                result.setMessage(CoordinationKDString.sysUnKnowError());
            }
        }
        return result;
    }


    /**
     * @param coordVerifyBills - 协调信息数据
     * @return java.util.List<kd.wtc.wtp.business.newcoordination.CoordinationResult>
     * @description 入职撤销协调调整
     */
    @Override
    public List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills) {
        // Bills are processed one after another in array order, and an empty array gives an empty
        // list.
        return Arrays.stream(coordVerifyBills).map(this::doFileCoordination).collect(Collectors.toList());
    }


}
