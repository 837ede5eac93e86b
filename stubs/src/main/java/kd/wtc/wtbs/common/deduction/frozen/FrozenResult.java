// Stand-in for the attendance base module's freeze result of one bill.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;

/**
 * Holds one bill's freeze outcome: its id, error code and origin, the result string, and the
 * per-entry results.
 */
public class FrozenResult {

    private long id;
    private String errCode;
    private String frozenResult;
    private String errFrom;
    private List<BillApplyEntryFrozenResult> billFrozenResultList;

    public void setId(long id) {
        this.id = id;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public String getErrFrom() {
        return errFrom;
    }

    public void setErrFrom(String errFrom) {
        this.errFrom = errFrom;
    }

    public List<BillApplyEntryFrozenResult> getBillFrozenResultList() {
        return billFrozenResultList;
    }

    public void setBillFrozenResultList(List<BillApplyEntryFrozenResult> billFrozenResultList) {
        this.billFrozenResultList = billFrozenResultList;
    }
}
