/*
 * The outcome of coordinating one verify bill: whether it succeeded, its message and the bill.
 */
package kd.wtc.wtp.business.newcoordination;

import java.io.Serializable;

public class CoordinationResult implements Serializable {

    private boolean success;
    private String message;
    private long verifyBillId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVerifyBillId(long verifyBillId) {
        this.verifyBillId = verifyBillId;
    }
}
