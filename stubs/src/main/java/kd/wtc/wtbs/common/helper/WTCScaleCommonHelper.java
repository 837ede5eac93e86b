// Stand-in for the attendance base module's system accuracy setting: none is configured here.
package kd.wtc.wtbs.common.helper;

import java.math.RoundingMode;

public final class WTCScaleCommonHelper {

    private WTCScaleCommonHelper() {
    }

    /**
     * The system-wide accuracy of attendance values, null when not configured.
     */
    public static Integer getWTCAccuracy() {
        return null;
    }

    public static RoundingMode getWTCAccuracyRoundingMode() {
        return RoundingMode.HALF_UP;
    }
}
