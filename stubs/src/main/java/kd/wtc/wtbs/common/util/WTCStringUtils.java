// Stand-in for the attendance base module's string helpers.
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }
}
