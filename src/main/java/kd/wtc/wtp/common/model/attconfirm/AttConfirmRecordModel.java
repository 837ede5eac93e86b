/*
 * One attendance confirmation record of a file over a date range.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.Date;

public class AttConfirmRecordModel implements Serializable {

    private long id;
    private long attFile;
    private Date startDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFile() {
        return attFile;
    }

    public void setAttFile(long attFile) {
        this.attFile = attFile;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
