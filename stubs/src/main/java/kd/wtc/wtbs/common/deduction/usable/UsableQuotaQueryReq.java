// Stand-in for the attendance base module's usable-quota query of one person.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.Date;
import java.util.List;

public class UsableQuotaQueryReq {

    private long id;
    private Date startDate;
    private Date endDate;
    private List<Long> deductionRuleIds;
    private long attFileBoId;
    private long attFileVId;
    private long employeeId;
    private long parentId;

    public long getId() {
        return id;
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

    public List<Long> getDeductionRuleIds() {
        return deductionRuleIds;
    }

    public void setDeductionRuleIds(List<Long> deductionRuleIds) {
        this.deductionRuleIds = deductionRuleIds;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
