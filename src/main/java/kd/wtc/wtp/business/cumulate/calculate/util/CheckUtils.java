/*
 * Sign and comparison checks on quota values.
 */
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;
import java.util.Date;

public class CheckUtils {

    /**
     * 是否为负数
     */
    public static boolean isNegative(BigDecimal value) {
        return value.compareTo(BigDecimal.ZERO) < 0;
    }

    public static boolean isPositive(BigDecimal value) {
        return value.compareTo(BigDecimal.ZERO) > 0;
    }

    public static boolean isNonPositive(BigDecimal value) {
        return !isPositive(value);
    }

    public static boolean isEqual(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) == 0;
    }

    public static boolean isLarge(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) > 0;
    }

    public static boolean isLargeEqual(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) >= 0;
    }

    /**
     * The earlier date; a null date gives the other one.
     */
    public static Date getMinDate(Date a, Date b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.before(b) ? a : b;
    }

    /**
     * The later date; a null date gives the other one.
     */
    public static Date getMaxDate(Date a, Date b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.after(b) ? a : b;
    }
}
