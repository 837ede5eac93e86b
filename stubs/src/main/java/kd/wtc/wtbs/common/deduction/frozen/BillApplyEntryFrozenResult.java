// Stand-in for the attendance base module's freeze result of one bill entry.
package kd.wtc.wtbs.common.deduction.frozen;

/**
 * Holds one entry's freeze outcome, keyed by entry id, with an untyped returned data value.
 */
public class BillApplyEntryFrozenResult {

    private long entryId;
    private boolean success;
    private String resultMsg;
    private String errCode;
    private Object retData;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setRetData(Object retData) {
        this.retData = retData;
    }
}
