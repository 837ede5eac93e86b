/*
 * Wraps a list of resign trial results with one success flag and message for the whole call; the
 * flag starts true and turns false when a message is set.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.List;

public class QTResignTrialResp implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<QTResignTrial> qtResignTrialList;
    private boolean isSuccess = true;

    private String errorMsg;

    public List<QTResignTrial> getQtResignTrialList() {
        return qtResignTrialList;
    }

    public void setQtResignTrialList(List<QTResignTrial> qtResignTrialList) {
        this.qtResignTrialList = qtResignTrialList;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Setting any message, even null, also marks the whole response as failed; a later
     * setSuccess(true) is needed to undo that.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        this.isSuccess = false;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
