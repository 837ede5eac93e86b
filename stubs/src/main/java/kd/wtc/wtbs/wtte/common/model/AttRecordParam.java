// Stand-in for the attendance base module's attendance record parameters of an organisation: whether
// frozen dates lock attendance files, and the date before which records are not recalculated.
package kd.wtc.wtbs.wtte.common.model;

import java.io.Serializable;
import java.util.Date;

public class AttRecordParam implements Serializable {

    private final boolean attefile;
    private final Date recaldate;

    public AttRecordParam(boolean attefile, Date recaldate) {
        this.attefile = attefile;
        this.recaldate = recaldate;
    }

    public boolean isAttefile() {
        return attefile;
    }

    public Date getRecaldate() {
        return recaldate;
    }
}
