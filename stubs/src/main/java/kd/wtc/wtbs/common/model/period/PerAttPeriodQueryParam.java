// Stand-in for the attendance base module's query of person attendance periods: business status,
// attendance files, a date range the periods overlap, and the properties to read.
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.Set;

public class PerAttPeriodQueryParam {

    private String busiStatus;
    private Set<Long> attFileBoIdSet;
    private Date startDate;
    private Date endDate;
    private String properties;

    public String getBusiStatus() {
        return busiStatus;
    }

    public void setBusiStatus(String busiStatus) {
        this.busiStatus = busiStatus;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
