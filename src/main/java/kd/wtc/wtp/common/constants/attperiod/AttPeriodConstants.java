/*
 * Constants of the attendance period bill; AttPeriodService implements it and keeps its own.
 */
package kd.wtc.wtp.common.constants.attperiod;

public interface AttPeriodConstants {
}
