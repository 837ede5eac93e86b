// Stand-in for the attendance base module's quota apply request.
package kd.wtc.wtbs.common.deduction;

import java.util.List;

/**
 * Carries a quota apply request: the bill type, the bills and the operation type.
 */
public class QTApplyReq {

    private String billType;
    private List<BillApply> billApplyList;
    private String operateType;

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
