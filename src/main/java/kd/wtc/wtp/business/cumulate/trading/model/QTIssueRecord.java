/*
 * An issue (grant) record of a quota line detail, with its installment plan.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The id, detail id, installment flag and amount are boxed types and may be null. Unboxing
 * getInstallmentIssue directly in a condition throws NullPointerException when the flag was never
 * set.
 */
public class QTIssueRecord implements Serializable {

    private Long id;
    private Long qtDetailId;
    private Boolean installmentIssue;
    private BigDecimal ownValue;
    private String busStatus;
    private Date installmentIssueDate;
    /**
     * Starts as an empty list, so getInstallmentPeriods never returns null. There is no setter, so
     * periods are added to the list that the getter returns.
     */
    private List<InstallmentPeriod> installmentPeriods = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    public Boolean getInstallmentIssue() {
        return installmentIssue;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public String getBusStatus() {
        return busStatus;
    }

    public void setBusStatus(String busStatus) {
        this.busStatus = busStatus;
    }

    public Date getInstallmentIssueDate() {
        return installmentIssueDate;
    }

    public List<InstallmentPeriod> getInstallmentPeriods() {
        return installmentPeriods;
    }
}
