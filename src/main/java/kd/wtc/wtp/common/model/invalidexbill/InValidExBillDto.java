/*
 * One invalid (exception) bill to be logged in wtp_invalidexbill.
 */
package kd.wtc.wtp.common.model.invalidexbill;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is boxed and starts null, and the setters store values as given. The bean itself
 * enforces no required field and no order between startdate and enddate.
 */
public class InValidExBillDto implements Serializable {

    private Long orgId;
    private String billno;
    private String billtype;
    private Long billid;
    private Long billentryid;
    /**
     * attfilebo and attfilevid are kept as separate values, so the bill can be tied both to a file
     * and to one of its versions.
     */
    private Long attfilebo;
    private Long attfilevid;
    private String exinfo;
    /**
     * The range is stored unchecked, so a start after the end or a missing bound reaches
     * wtp_invalidexbill as given.
     */
    private Date startdate;
    private Date enddate;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public Long getBillid() {
        return billid;
    }

    public void setBillid(Long billid) {
        this.billid = billid;
    }

    public Long getBillentryid() {
        return billentryid;
    }

    public void setBillentryid(Long billentryid) {
        this.billentryid = billentryid;
    }

    public Long getAttfilebo() {
        return attfilebo;
    }

    public void setAttfilebo(Long attfilebo) {
        this.attfilebo = attfilebo;
    }

    public Long getAttfilevid() {
        return attfilevid;
    }

    public void setAttfilevid(Long attfilevid) {
        this.attfilevid = attfilevid;
    }

    public String getExinfo() {
        return exinfo;
    }

    public void setExinfo(String exinfo) {
        this.exinfo = exinfo;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    /**
     * Shows only billtype, billid, billentryid and attfilebo, and unset ones print as null. A bill
     * of type "x" with id 10 and no entry or file prints "InValidExBillDto{billtype=x, billid=10,
     * billentryid=null, attfilebo=null}". The bill number, dates and exinfo never appear.
     */
    @Override
    public String toString() {
        return "InValidExBillDto{billtype=" + billtype + ", billid=" + billid + ", billentryid=" + billentryid
                + ", attfilebo=" + attfilebo + "}";
    }
}
