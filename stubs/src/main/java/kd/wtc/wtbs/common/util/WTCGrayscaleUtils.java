// Stand-in for the attendance base module's gray-scale switches: a switch is on when the system
// property of its name is "true".
package kd.wtc.wtbs.common.util;

public final class WTCGrayscaleUtils {

    private WTCGrayscaleUtils() {
    }

    /**
     * Archive control: system property wtc.grayscale.archctrl.
     */
    public static boolean isArchCtrlOpen() {
        return Boolean.parseBoolean(System.getProperty("wtc.grayscale.archctrl"));
    }
}
