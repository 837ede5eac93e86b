// Stand-in for the attendance base module's query of bills of attendance files: the files, date
// ranges (for all files, or per file), bill statuses, whether invalidated bills are asked for, the
// statuses asked for invalidated and valid bills, whether the user's permission is checked, and
// the properties.
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the criteria of a bill query over attendance files as plain references with no checks:
 * file boids, one overall date range or per-file ranges in the immutable nested class, status sets
 * keyed by a Boolean, and an invalid flag that stays null until set.
 */
public class BillQueryParam implements Serializable {

    private Set<Long> attFileBoIdSet;
    private String properties;
    private boolean checkAuth;
    private Date startDate;
    private Date endDate;
    private List<BillQueryDateRangeParam> billQueryDateRangeParamList;
    private Map<Boolean, Set<String>> billChangeStatusMap;
    private Boolean invalid;
    private Set<String> billStatusSet;

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setCheckAuth(boolean checkAuth) {
        this.checkAuth = checkAuth;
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

    public List<BillQueryDateRangeParam> getBillQueryDateRangeParamList() {
        return billQueryDateRangeParamList;
    }

    public void setBillQueryDateRangeParamList(List<BillQueryDateRangeParam> billQueryDateRangeParamList) {
        this.billQueryDateRangeParamList = billQueryDateRangeParamList;
    }

    public Map<Boolean, Set<String>> getBillChangeStatusMap() {
        return billChangeStatusMap;
    }

    public void setBillChangeStatusMap(Map<Boolean, Set<String>> billChangeStatusMap) {
        this.billChangeStatusMap = billChangeStatusMap;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public void setInvalid(Boolean invalid) {
        this.invalid = invalid;
    }

    public Set<String> getBillStatusSet() {
        return billStatusSet;
    }

    public void setBillStatusSet(Set<String> billStatusSet) {
        this.billStatusSet = billStatusSet;
    }

    /**
     * One file's date range.
     */
    public static class BillQueryDateRangeParam implements Serializable {

        private final Long attFileBoId;
        private final Date startDate;
        private final Date endDate;

        public BillQueryDateRangeParam(Long attFileBoId, Date startDate, Date endDate) {
            this.attFileBoId = attFileBoId;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Long getAttFileBoId() {
            return attFileBoId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
}
