/*
 * Whether a file's person periods were cut at a file version change inside a period (CUT) or not
 * (NOT_CUT); period generation collects the file boids under each.
 */
package kd.wtc.wtp.enums.attperiod;

public enum PeriodCutTypeEnum {
    CUT,
    NOT_CUT
}
