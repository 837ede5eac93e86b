// Stand-in for the attendance base module's string helpers.
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }
}
