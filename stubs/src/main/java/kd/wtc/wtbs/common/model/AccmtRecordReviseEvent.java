// Stand-in for the attendance base module's accumulation-record revise event: it records what it was given.
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.time.LocalDate;

public class AccmtRecordReviseEvent implements Serializable {

    private Type type;
    private long beforeAttFileBoId;
    private long afterAttFileBoId;
    private long employeeId;
    private LocalDate happenDate;

    public void setType(Type type) {
        this.type = type;
    }

    public void setBeforeAttFileBoId(long beforeAttFileBoId) {
        this.beforeAttFileBoId = beforeAttFileBoId;
    }

    public void setAfterAttFileBoId(long afterAttFileBoId) {
        this.afterAttFileBoId = afterAttFileBoId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public void setHappenDate(LocalDate happenDate) {
        this.happenDate = happenDate;
    }

    public enum Type {
        ATTFILE_CHANGE
    }
}
