// Stand-in for the host platform's operation service: the save and delete operations write the rows
// to (or remove them from) the in-memory store; no operation plug-ins or permission checks run
// here, so any other operation fails as unknown. Rows of an entity kept in dated versions go
// through the history service: saving a new row (no id) that has a bsed starts a business object
// (the row gets its boid as id), and the file change operation (file_modify) makes the row a new
// version of its business object (the row gets the version's id).
package kd.bos.service.operation;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operationKey) || "file_modify".equals(operationKey)) {
            for (DynamicObject row : dataEntities) {
                boolean newObject = "save".equals(operationKey) && row.getLong("id") == 0L && row.getDate("bsed") != null;
                if (newObject || "file_modify".equals(operationKey)) {
                    if (newObject) {
                        row.set("boid", 0L);
                    }
                    DynamicObject version = WTCCommonHisService.createDataVersions(Collections.singletonList(row),
                            row.getDataEntityType().getName(), Boolean.FALSE).getData().getDataList().get(0);
                    row.set("id", newObject ? version.getLong("boid") : version.getLong("id"));
                } else {
                    MemoryStore.save(new DynamicObject[]{row});
                }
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
