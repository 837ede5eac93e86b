/*
 * Pairs the runtime of a semi-atomic apply with the bills that failed during it, so the caller
 * gets both back from one object.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

public class QTSemiAtomApplyResponse {

    private QTRuntime runtime;

    /**
     * Starts as an empty list, so callers can add failed bills without a null check unless
     * setErrBill replaces it.
     */
    List<BillApply> errBill = new ArrayList<>(16);

    public QTSemiAtomApplyResponse(QTRuntime runtime) {
        this.runtime = runtime;
    }

    public static QTSemiAtomApplyResponse newOne(QTRuntime runtime) {
        return new QTSemiAtomApplyResponse(runtime);
    }

    public QTRuntime getRuntime() {
        return runtime;
    }

    public void setRuntime(QTRuntime runtime) {
        this.runtime = runtime;
    }

    public List<BillApply> getErrBill() {
        return errBill;
    }

    public void setErrBill(List<BillApply> errBill) {
        this.errBill = errBill;
    }
}
