// Stand-in for the host platform's operation service: the save operation writes the rows to the
// in-memory store; no operation plug-ins or permission checks run here.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            result.setMessage("unknown operation: " + operationKey);
            return result;
        }
        for (DynamicObject row : MemoryStore.save(dataEntities)) {
            result.getSuccessPkIds().add(row.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }
}
