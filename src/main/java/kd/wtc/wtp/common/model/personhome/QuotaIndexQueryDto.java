/*
 * A person-home quota index query: who, when and which attendance items feed each index, and the sums and details found per index.
 */
package kd.wtc.wtp.common.model.personhome;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Carries both the query and its results in one object. The result maps are keyed by the same
 * index ids as indexIdAndAttItemIdListMap, so an index's items, sum and details are looked up with
 * one key.
 */
public class QuotaIndexQueryDto implements Serializable {

    /**
     * A primitive boolean, so an instance where it is never set reads false.
     */
    private boolean queryByFileBoId;
    private List<Long> employeeFileBoIdList;
    private Long employeeId;
    private Date startDate;
    private Date endDate;
    /**
     * Each index id maps to the attendance item ids that feed it. For example, key 5 with items 11
     * and 12 means both items count toward index 5. The setter keeps the caller's map reference,
     * not a copy.
     */
    private Map<Long, List<Long>> indexIdAndAttItemIdListMap;
    private String quotaName;
    /**
     * Holds one BigDecimal per index id, under the same key as in the item map. An index with no
     * entry here has no sum, which is different from a zero sum.
     */
    private Map<Long, BigDecimal> indexIdAndValueMap;
    /**
     * Despite "List" in the name, the values are Sets, so a quota detail id is kept at most once
     * per index even if found through several items.
     */
    private Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap;

    public boolean isQueryByFileBoId() {
        return queryByFileBoId;
    }

    public void setQueryByFileBoId(boolean queryByFileBoId) {
        this.queryByFileBoId = queryByFileBoId;
    }

    public List<Long> getEmployeeFileBoIdList() {
        return employeeFileBoIdList;
    }

    public void setEmployeeFileBoIdList(List<Long> employeeFileBoIdList) {
        this.employeeFileBoIdList = employeeFileBoIdList;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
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

    public Map<Long, List<Long>> getIndexIdAndAttItemIdListMap() {
        return indexIdAndAttItemIdListMap;
    }

    public void setIndexIdAndAttItemIdListMap(Map<Long, List<Long>> indexIdAndAttItemIdListMap) {
        this.indexIdAndAttItemIdListMap = indexIdAndAttItemIdListMap;
    }

    public String getQuotaName() {
        return quotaName;
    }

    public void setQuotaName(String quotaName) {
        this.quotaName = quotaName;
    }

    public Map<Long, BigDecimal> getIndexIdAndValueMap() {
        return indexIdAndValueMap;
    }

    public void setIndexIdAndValueMap(Map<Long, BigDecimal> indexIdAndValueMap) {
        this.indexIdAndValueMap = indexIdAndValueMap;
    }

    public Map<Long, Set<Long>> getIndexIdAndQuotaDetailIdListMap() {
        return indexIdAndQuotaDetailIdListMap;
    }

    public void setIndexIdAndQuotaDetailIdListMap(Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap) {
        this.indexIdAndQuotaDetailIdListMap = indexIdAndQuotaDetailIdListMap;
    }
}
