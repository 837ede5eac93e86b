/*
 * The source of a time point in person period generation: a file version, a period schedule of
 * the file, or a period entry. Points on the same date and of the same kind (start or end) are
 * ordered by this declaration order, so a version end on a period's last day is seen before that
 * period closes.
 */
package kd.wtc.wtp.enums.attperiod;

public enum PeriodTimePointTypeEnum {
    FILE,
    FILE_SCH,
    PERIOD_ENTRY
}
