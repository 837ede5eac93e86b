/*
 * A label row of a quota line detail.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;

public class QTLineDetailSign implements Serializable {
}
