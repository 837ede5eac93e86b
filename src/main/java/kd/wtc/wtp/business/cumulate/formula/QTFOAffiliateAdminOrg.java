/*
 * One affiliated administrative organisation of an attendance file over a period, as the formula
 * functions read it.
 */
package kd.wtc.wtp.business.cumulate.formula;

import java.util.Date;

public class QTFOAffiliateAdminOrg {

    private final String number;
    private final Date startDate;
    private final Date endDate;

    public QTFOAffiliateAdminOrg(String number, Date startDate, Date endDate) {
        this.number = number;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getNumber() {
        return number;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
