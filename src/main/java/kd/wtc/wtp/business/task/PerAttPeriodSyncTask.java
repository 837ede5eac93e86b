/*
 * Scheduled job that generates person attendance periods for the attendance files lacking them,
 * like PersonAttPeriodAllSyncTask; the clean task logs under this task's name.
 */
package kd.wtc.wtp.business.task;

public class PerAttPeriodSyncTask extends PersonAttPeriodAllSyncTask {
}
