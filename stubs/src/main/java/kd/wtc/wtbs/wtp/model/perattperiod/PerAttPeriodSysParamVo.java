// Stand-in for the attendance base module's system parameters of person attendance periods:
// whether a period is cut at a file version change, else which version it belongs to ("1" the
// last, "2" the first, "3" the last when its start day is after the custom day).
package kd.wtc.wtbs.wtp.model.perattperiod;

import java.io.Serializable;

public class PerAttPeriodSysParamVo implements Serializable {

    private boolean cult;
    private String belongType;
    private int belongCustomDay;

    public boolean isCult() {
        return cult;
    }

    public void setCult(boolean cult) {
        this.cult = cult;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }

    public int getBelongCustomDay() {
        return belongCustomDay;
    }

    public void setBelongCustomDay(int belongCustomDay) {
        this.belongCustomDay = belongCustomDay;
    }
}
