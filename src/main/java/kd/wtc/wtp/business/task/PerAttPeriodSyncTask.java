/*
 * The name under which PerAttPeriodRegularCleanTask logs.
 */
package kd.wtc.wtp.business.task;

public class PerAttPeriodSyncTask {
}
