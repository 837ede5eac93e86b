// Stand-in for the host platform's operation service: the save and delete operations write the rows
// to (or remove them from) the in-memory store; no operation plug-ins or permission checks run
// here, so any other operation fails as unknown.
package kd.bos.service.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operationKey)) {
            for (DynamicObject row : MemoryStore.save(dataEntities)) {
                result.getSuccessPkIds().add(row.getPkValue());
            }
        } else if ("delete".equals(operationKey)) {
            for (DynamicObject row : dataEntities) {
                MemoryStore.delete(row.getDataEntityType().getName(), new QFilter("id", "=", row.getPkValue()).toArray());
                result.getSuccessPkIds().add(row.getPkValue());
            }
        } else {
            result.setMessage("unknown operation: " + operationKey);
            return result;
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * The operation on the stored rows of the entity with the ids.
     */
    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pks,
                                                OperateOption option) {
        return localInvokeOperation(operationKey, MemoryStore.load(entityNumber,
                new QFilter("id", "in", Arrays.asList(pks)).toArray(), null, 0).toArray(new DynamicObject[0]), option);
    }
}
