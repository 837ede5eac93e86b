// Stand-in for the attendance base module's system accuracy setting: the wtbs application parameters
// "accuracy" (digits) and "roundingmode" (a RoundingMode name), none configured by default.
package kd.wtc.wtbs.common.helper;

import java.math.RoundingMode;

import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public final class WTCScaleCommonHelper {

    private WTCScaleCommonHelper() {
    }

    /**
     * The system-wide accuracy of attendance values, null when not configured.
     */
    public static Integer getWTCAccuracy() {
        Object accuracy = SystemParamQueryUtil.loadAppParameterFromCache("accuracy", "wtbs");
        return accuracy == null ? null : Integer.valueOf(accuracy.toString());
    }

    /**
     * The rounding of the system accuracy, half up when not configured.
     */
    public static RoundingMode getWTCAccuracyRoundingMode() {
        Object mode = SystemParamQueryUtil.loadAppParameterFromCache("roundingmode", "wtbs");
        return mode == null ? RoundingMode.HALF_UP : RoundingMode.valueOf(mode.toString());
    }
}
