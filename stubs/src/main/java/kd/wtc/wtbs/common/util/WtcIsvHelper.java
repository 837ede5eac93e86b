// Stand-in for the attendance base module's ISV (developer) identity of this deployment, which
// prefixes generated numbers and fields. It is read from the system property wtc.isv.id.
package kd.wtc.wtbs.common.util;

public final class WtcIsvHelper {

    private WtcIsvHelper() {
    }

    public static String getIsvId() {
        return System.getProperty("wtc.isv.id", "isv");
    }

    public static String getFieldPrefix() {
        return getIsvId() + "_";
    }
}
