// Stand-in for the attendance base module's attendance tags, by their preset ids.
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

public enum AttendEnum {
    ON_JOB(PreDataAttend.PD_ON_JOB), SHIFT(PreDataAttend.PD_SHIFT), LEAVE(PreDataAttend.PD_LEAVE);

    private final Long id;

    AttendEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
