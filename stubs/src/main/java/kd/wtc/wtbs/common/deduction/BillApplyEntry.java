// Stand-in for the attendance base module's bill application entry: a value applied over a period under a deduction rule.
package kd.wtc.wtbs.common.deduction;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Holds one entry of a bill application: its id, date span, deduction rule id and applied value,
 * all stored unchecked.
 */
public class BillApplyEntry {

    private long entryId;
    private Date startDate;
    private Date endDate;
    private long deductionRuleId;
    private BigDecimal applyValue;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }
}
