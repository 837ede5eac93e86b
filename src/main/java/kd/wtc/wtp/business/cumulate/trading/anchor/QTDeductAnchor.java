/*
 * The anchor a runtime reaches once its line details are written: it logs the runtime's rules and
 * pool under its batch number.
 */
package kd.wtc.wtp.business.cumulate.trading.anchor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

public class QTDeductAnchor {

    private static final Log LOG = LogFactory.getLog(QTDeductAnchor.class);

    public static void afterFlushLineDetail(QTRuntime runtime) {
        runtime.logDeductRuntime(LOG);
    }
}
