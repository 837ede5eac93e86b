// Stand-in for the host platform's result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {

    private boolean success;
    private final List<Object> successPkIds = new ArrayList<>();
    private String message;
    private final Map<String, Object> customData = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", successPkIds=" + successPkIds + ", message=" + message + "}";
    }

    /**
     * What the operation hands back besides its result.
     */
    public Map<String, Object> getCustomData() {
        return customData;
    }

    /**
     * The failure message of an operation that did not succeed, as its one error.
     */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> errors = new ArrayList<>();
        if (!success && message != null) {
            errors.add(() -> message);
        }
        return errors;
    }
}
