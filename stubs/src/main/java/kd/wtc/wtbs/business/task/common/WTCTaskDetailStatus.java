// Stand-in for the attendance base module's task detail states.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    SUCCESS,
    FAIL,
    NOT_ACCOUNT
}
