/*
 * The processing state of a bill deal, stored as its dealstate code.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

public enum DealStatus {
}
