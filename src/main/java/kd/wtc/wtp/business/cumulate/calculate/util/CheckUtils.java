/*
 * Sign and comparison checks on quota values.
 */
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public class CheckUtils {

    /**
     * 是否为负数
     */
    public static boolean isNegative(BigDecimal value) {
        return value.compareTo(BigDecimal.ZERO) < 0;
    }
}
