// Stand-in for the attendance base module's operators of person-filter conditions: the value stored
// in a condition and its display name.
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleOperatorEnum {
    EQUALS("is", "等于"),
    NOT_EQUALS("not_is", "不等于"),
    IN("in", "在...之中"),
    NOT_IN("not_in", "不在...之中"),
    IS_NULL("is_null", "为空"),
    IS_NOT_NULL("is_not_null", "不为空"),
    TODAY("today", "今天"),
    LESS_OR_EQUALS_TODAY("lte_today", "今天及以前"),
    GREATER_OR_EQUALS_TODAY("gte_today", "今天及以后"),
    YESTERDAY("yesterday", "昨天"),
    TOMORROW("tomorrow", "明天"),
    THIS_WEEK("this_week", "本周"),
    LAST_WEEK("last_week", "上周"),
    NEXT_WEEK("next_week", "下周"),
    THIS_MONTH("this_month", "本月"),
    LAST_MONTH("last_month", "上月"),
    NEXT_MONTH("next_month", "下月"),
    LAST3MONTH("last3month", "最近三个月"),
    NEXT3MONTH("next3month", "未来三个月"),
    THIS_QUARTER("this_quarter", "本季度"),
    LAST_QUARTER("last_quarter", "上季度"),
    NEXT_QUARTER("next_quarter", "下季度"),
    THIS_YEAR("this_year", "今年"),
    LAST_YEAR("last_year", "去年"),
    NEXT_YEAR("next_year", "明年");

    private final String value;
    private final String name;

    RuleOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The operator stored as {@code value}, or null.
     */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
