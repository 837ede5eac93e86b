// Stand-in for the attendance base module's log of one revision of a history version.
package kd.wtc.wtbs.common.his;

import java.util.Date;

public class ReviseLog {

    private final long versionId;
    private final String operation;
    private final Date operateTime;

    public ReviseLog(long versionId, String operation, Date operateTime) {
        this.versionId = versionId;
        this.operation = operation;
        this.operateTime = operateTime;
    }
}
