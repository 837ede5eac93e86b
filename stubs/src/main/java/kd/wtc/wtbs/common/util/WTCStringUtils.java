// Stand-in for the attendance base module's string helpers.
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;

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

    public static String join(Collection<String> parts, String separator) {
        return String.join(separator, parts);
    }

    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }

    public static String[] split(String text, String separator) {
        return text == null ? new String[0] : text.split(Pattern.quote(separator));
    }

    public static String[] split(String text, char separator) {
        return split(text, String.valueOf(separator));
    }
}
