// Stand-in for the attendance base module's quota apply result of one bill entry.
package kd.wtc.wtbs.common.deduction;

/**
 * Holds one entry's quota apply outcome: a success flag, message, error code and untyped returned
 * data.
 */
public class QTBillApplyResult {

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

    public boolean isSuccess() {
        return success;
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

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public Object getRetData() {
        return retData;
    }

    public void setRetData(Object retData) {
        this.retData = retData;
    }
}
