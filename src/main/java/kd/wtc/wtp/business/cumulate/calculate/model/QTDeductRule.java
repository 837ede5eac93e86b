/*
 * A quota deduction rule: which quota types a bill deducts from, and in what order.
 */
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.io.Serializable;

public class QTDeductRule implements Serializable {
}
