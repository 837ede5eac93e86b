/*
 * Exposes quota queries, freeze requests and a bill check as static calls that hand the work to
 * QTBillOuterService. Only the freeze path does work of its own. It checks the operation type,
 * builds a QTApplyReq, sends it in one batch and maps each result, including entry-level results,
 * into the freeze result types.
 */
package kd.wtc.wtp.business.vaqt;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;

public final class VAQuotaHelper {

    public static List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqList){
        return QTBillOuterService.handleQueryReq(reqList);
    }

    public static List<FrozenResult> handleFrozenApplyReq(FrozenApplyReq req){
        String operationType = null;
        // Only FROZEN, UNFROZEN and TRYFROZEN are accepted. Any other value, including null,
        // throws IllegalArgumentException before the service is called.
        if("FROZEN".equals(req.getOperateType())){
            operationType = "FROZEN";
        }else if("UNFROZEN".equals(req.getOperateType())){
            operationType = "UNFROZEN";
        }else if("TRYFROZEN".equals(req.getOperateType())){
            operationType = "TRYFROZEN";
        }else {
            throw new IllegalArgumentException("FrozenApplyReq only support operationType:FROZEN/UNFROZEN. but argument operationType us:" + req.getOperateType());
        }

        // Only the bill type, the bill apply list and the checked operation type are carried over
        // to the request.
        QTApplyReq qtReq = new QTApplyReq();
        qtReq.setBillType(req.getBillType());
        qtReq.setBillApplyList(req.getBillApplyList());
        qtReq.setOperateType(operationType);
        List<QTApplyResult> qtApplyResList = QTBillOuterService.batchHandleApplyReqForeach(qtReq);
        // Each QTApplyResult yields one FrozenResult, and stream map keeps the service's order.
        return qtApplyResList.stream().map( qtApplyRes -> {
            FrozenResult res = new FrozenResult();
            res.setId(qtApplyRes.getId());
            res.setErrCode(qtApplyRes.getErrCode());
            res.setFrozenResult(qtApplyRes.getFrozenResult());
            // The result's cause-from value is stored as the error source.
            res.setErrFrom(qtApplyRes.getCauseFrom());

            // The list starts empty, so the bill result list is never null even when the service
            // returns no entry results.
            List<BillApplyEntryFrozenResult> entryResList = new LinkedList<>();
            if(WTCCollections.isNotEmpty(qtApplyRes.getQtBillApplyResList())) {
                entryResList = qtApplyRes.getQtBillApplyResList().stream().map( ele  -> {
                    BillApplyEntryFrozenResult entryRes = new BillApplyEntryFrozenResult();
                    entryRes.setEntryId(ele.getEntryId());
                    entryRes.setSuccess(ele.isSuccess());
                    entryRes.setResultMsg(ele.getResultMsg());
                    entryRes.setErrCode(ele.getErrCode());
                    entryRes.setRetData(ele.getRetData());
                    return entryRes;
                }).collect(Collectors.toList());
            }
            res.setBillFrozenResultList(entryResList);
            return res;
        }).collect(Collectors.toList());
    }

    public static Map<Long, Boolean> isExistsBedBill(List<Long> billIds){
        return QTBillOuterService.isExistsBedBill(billIds);
    }


}
