/*
 * Turns the name-main setting of an attendance period into the main part of a period code.
 */
package kd.wtc.wtp.business.attperiod;

@FunctionalInterface
public interface IAttPeriodNameMain {

    String generateNameMain(String nameMain);
}
