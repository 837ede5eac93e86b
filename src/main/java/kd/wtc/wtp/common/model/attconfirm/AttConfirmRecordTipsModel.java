/*
 * The tip shown for an attendance confirmation record that an operation refused or did not run:
 * who and which range it concerns, and why.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.Date;

public class AttConfirmRecordTipsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String personNum;
    private final Date startDate;
    private final Date endDate;
    private final String msg;
    private final String fileNumber;

    public AttConfirmRecordTipsModel(String name, String personNum, Date startDate, Date endDate, String msg,
                                     String fileNumber) {
        this.name = name;
        this.personNum = personNum;
        this.startDate = startDate;
        this.endDate = endDate;
        this.msg = msg;
        this.fileNumber = fileNumber;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }
}
