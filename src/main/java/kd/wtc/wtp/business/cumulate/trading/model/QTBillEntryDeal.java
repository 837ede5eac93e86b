/*
 * The deal of one bill entry: the value it applied under a deduction rule and the details it took it from.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A plain bean with no checks: the long ids default to zero, and the value, unit, dates and detail
 * list default to null.
 */
public class QTBillEntryDeal implements Serializable {

    private long id;
    private long pid;
    private long billEntryId;
    /**
     * The deduction rule the value was applied under. For a rule without sort rules,
     * QTDefaultComparator decides which details are used first: earliest use end date, then
     * earliest creation time.
     */
    private long deductRuleId;
    /**
     * The amount is kept apart from its unit text in applyUnit. Nothing here converts between
     * units, so the two must be read together.
     */
    private BigDecimal applyValue;
    private String applyUnit;
    private Date startDate;
    private Date endDate;
    /**
     * The parts of applyValue, each taken from one quota line detail. Nothing here checks that
     * their values add up to applyValue.
     */
    private List<QTBillEntryDealDetail> detailList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }

    public void setDeductRuleId(long deductRuleId) {
        this.deductRuleId = deductRuleId;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    public String getApplyUnit() {
        return applyUnit;
    }

    public void setApplyUnit(String applyUnit) {
        this.applyUnit = applyUnit;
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

    public List<QTBillEntryDealDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<QTBillEntryDealDetail> detailList) {
        this.detailList = detailList;
    }
}
