/*
 * Where an entry deal took its value: from the usable quota of a detail (pool), or from a detail
 * to make it invalid (pool_ivd). The stored deductsource is the constant's name.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

public enum DeductSource {
    pool,
    pool_ivd
}
