/*
 * The frozen range of one attendance file: start and end, both null when it is not frozen.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

public class FrozenBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fileBoid;
    private Date start;
    private Date end;

    public Long getFileBoid() {
        return fileBoid;
    }

    public void setFileBoid(long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
