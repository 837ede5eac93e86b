// Stand-in for the attendance base module's list of attendance-file schedule kinds.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {
    WS, PERIOD, ATT, QT, QF, VP, TP, OTP, EX, AD, IDP, FM, CARD, MODE, SWSHIFT
}
