/*
 * Holds one period of an installment plan: the date a quota amount is issued and that amount. Both
 * fields start null and have no default.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description 分期模式 期间
 */
public class InstallmentPeriod {

    /**
     * 发放日期
     */
    Date IssueDate;

    /**
     * 发放额度
     */
    BigDecimal issueQuota;

    public BigDecimal getIssueQuota() {
        return issueQuota;
    }

    public void setIssueQuota(BigDecimal issueQuota) {
        this.issueQuota = issueQuota;
    }

    public void setIssueDate(Date issueDate) {
        IssueDate = issueDate;
    }

    public Date getIssueDate() {
        return IssueDate;
    }

}
