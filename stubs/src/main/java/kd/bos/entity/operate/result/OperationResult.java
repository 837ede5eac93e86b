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
    private final List<IOperateInfo> errors = new ArrayList<>();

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
        StringBuilder text = new StringBuilder("OperationResult{success=" + success + ", successPkIds=" + successPkIds
                + ", message=" + message + ", errors=[");
        errors.forEach(error -> text.append(error.getPkValue()).append(": ").append(error.getMessage()).append(';'));
        return text.append("]}").toString();
    }

    /**
     * What the operation hands back besides its result.
     */
    public Map<String, Object> getCustomData() {
        return customData;
    }

    /**
     * Records a failure of the operation on the row with the id (null: on the whole operation).
     */
    public void addError(Object pkValue, String message) {
        errors.add(new IOperateInfo() {
            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public Object getPkValue() {
                return pkValue;
            }
        });
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
