// Stand-in for the attendance base module's freeze request of leave bills.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;
import kd.wtc.wtbs.common.deduction.BillApply;

/**
 * Carries a freeze request: the operation type, the bill type and the bills.
 */
public class FrozenApplyReq {

    private String operateType;
    private String billType;
    private List<BillApply> billApplyList;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getBillType() {
        return billType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }
}
