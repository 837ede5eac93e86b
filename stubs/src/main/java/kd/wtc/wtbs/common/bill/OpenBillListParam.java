// Stand-in for the attendance base module's request to open a bill list for attendance files:
// the bill type, apply type, files, and the bill numbers, statuses and dates it starts filtered by.
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * Carries a request to open a bill list: the bill type, apply type and file boids are fixed at
 * construction, while statuses, bill numbers, dates, source and rights app id are set afterwards,
 * and limitedBillStatus starts true.
 */
public class OpenBillListParam {

    private final BillTypeEnum billType;
    private final BillApplyTypeEnum applyType;
    private final List<Long> attFileBoIds;
    private Set<String> initBillStatus;
    private List<String> initBillNo;
    private Date startDate;
    private Date endDate;
    private String openSource;
    private String checkRightAppId;
    private boolean limitedBillStatus = true;

    public OpenBillListParam(BillTypeEnum billType, BillApplyTypeEnum applyType, List<Long> attFileBoIds) {
        this.billType = billType;
        this.applyType = applyType;
        this.attFileBoIds = attFileBoIds;
    }

    public BillTypeEnum getBillType() {
        return billType;
    }

    public BillApplyTypeEnum getApplyType() {
        return applyType;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public Set<String> getInitBillStatus() {
        return initBillStatus;
    }

    public void setInitBillStatus(Set<String> initBillStatus) {
        this.initBillStatus = initBillStatus;
    }

    public List<String> getInitBillNo() {
        return initBillNo;
    }

    public void setInitBillNo(List<String> initBillNo) {
        this.initBillNo = initBillNo;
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

    public String getOpenSource() {
        return openSource;
    }

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public void setLimitedBillStatus(boolean limitedBillStatus) {
        this.limitedBillStatus = limitedBillStatus;
    }
}
