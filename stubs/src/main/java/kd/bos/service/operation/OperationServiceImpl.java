// Stand-in for the host platform's operation service. Each operation runs in one transaction over the
// in-memory store, rolled back when it fails: a check message or an exception fails it, with its
// message on the result. The operations of the attendance file (wtp_attfilebase) stand in for its
// operation plug-ins and hand on to the project's own services, which apply the licence: save of a
// new file adds it, save of a further version of a stored file updates it, file_modify checks and
// then updates, discard checks and then discards, resigrollback rolls back a resigned file; the
// option's variables are the checks' custom map. For other entities the save and delete operations
// write the rows to (or remove them from) the store, no plug-ins or permission checks run, and any
// other operation fails as unknown; saving a new row (no id) that has a bsed starts a business
// object through the history service (the row gets its boid as id); saving a new row of a
// time-history schedule page ends, the day before its start, the stored rows of the same file that
// start before it and run into it.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.discard.AttFileDiscardServiceImpl;
import kd.wtc.wtp.business.attfile.dto.AddAttFileParam;
import kd.wtc.wtp.business.attfile.dto.CheckModifyAttFileParam;
import kd.wtc.wtp.business.attfile.dto.ModifyAttFileParam;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

public class OperationServiceImpl {

    private static final String ATT_FILE = "wtp_attfilebase";

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        TXHandle tx = TX.required();
        try {
            if (dataEntities.length > 0 && ATT_FILE.equals(dataEntities[0].getDataEntityType().getName())) {
                invokeAttFileOperation(operationKey, dataEntities, option, result);
            } else {
                invokeStoreOperation(operationKey, dataEntities, result);
            }
        } catch (RuntimeException e) {
            for (DynamicObject row : dataEntities) {
                result.addError(row.getPkValue(), e.getMessage());
            }
        } finally {
            result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
            if (!result.isSuccess()) {
                result.getSuccessPkIds().clear();
                tx.markRollback();
            }
            tx.close();
        }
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

    private void invokeStoreOperation(String operationKey, DynamicObject[] dataEntities, OperationResult result) {
        if ("save".equals(operationKey)) {
            for (DynamicObject row : dataEntities) {
                if (row.getLong("id") == 0L && row.getDate("bsed") != null) {
                    row.set("boid", 0L);
                    row.set("id", WTCCommonHisService.createDataVersions(Collections.singletonList(row),
                            row.getDataEntityType().getName(), Boolean.FALSE).getData().getDataList().get(0).getLong("boid"));
                } else {
                    String entity = row.getDataEntityType().getName();
                    if (AttFileScheduleConfig.getIsTimeHisByPageNumber(entity)
                            && MemoryStore.storedValue(entity, row.getPkValue(), "id") == null) {
                        endEarlierSchedules(entity, row);
                    }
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
            result.addError(null, "unknown operation: " + operationKey);
        }
    }

    /**
     * The host's time-line save of a time-history schedule page: the new row ends, the day before its
     * start, each stored row of the same attendance file that starts before it and ends on or after it.
     */
    private void endEarlierSchedules(String page, DynamicObject row) {
        String startField = AttFileScheduleConfig.getDateStrByPageNumber(true, page);
        String endField = AttFileScheduleConfig.getDateStrByPageNumber(false, page);
        Date start = row.getDate(startField);
        List<DynamicObject> earlier = MemoryStore.load(page, new QFilter[]{
                new QFilter("attfileid", "=", row.getLong("attfileid")),
                new QFilter(startField, "<", start), new QFilter(endField, ">=", start)}, null, 0);
        earlier.forEach(stored -> stored.set(endField, WTCDateUtils.getBeforeDate(start)));
        MemoryStore.save(earlier.toArray(new DynamicObject[0]));
    }

    private void invokeAttFileOperation(String operationKey, DynamicObject[] rows, OperateOption option,
                                        OperationResult result) {
        Map<String, Object> customMap = new HashMap<>(option.getVariables());
        if ("save".equals(operationKey)) {
            List<DynamicObject> added = new ArrayList<>();
            List<DynamicObject> updated = new ArrayList<>();
            for (DynamicObject row : rows) {
                if (row.getLong("id") == 0L) {
                    row.set("boid", 0L);
                }
                boolean storedFile = row.getLong("boid") != 0L
                        && MemoryStore.storedValue(ATT_FILE, row.getLong("boid"), "id") != null;
                (storedFile ? updated : added).add(row);
            }
            if (!added.isEmpty()) {
                AttFileServiceImpl.getInstance().addAttFile(
                        AddAttFileParam.of(added.toArray(new DynamicObject[0]), ID.genLongId(), option));
                added.stream().filter(row -> row.getLong("id") == 0L).forEach(row -> row.set("id", row.getLong("boid")));
            }
            if (!updated.isEmpty()) {
                AttFileServiceImpl.getInstance().updateAttFile(
                        ModifyAttFileParam.of(updated.toArray(new DynamicObject[0]), ID.genLongId()));
            }
        } else if ("file_modify".equals(operationKey)) {
            Map<Integer, Set<String>> messages = AttFileModifyCheckService.getInstance()
                    .checkModifyFile(CheckModifyAttFileParam.of(Arrays.asList(rows), customMap));
            messages.forEach((index, rowMessages) -> rowMessages.forEach(message -> result.addError(rows[index].getPkValue(), message)));
            if (!result.getAllErrorOrValidateInfo().isEmpty()) {
                return;
            }
            AttFileServiceImpl.getInstance().updateAttFile(ModifyAttFileParam.of(rows, ID.genLongId()));
        } else if ("discard".equals(operationKey)) {
            AttFileDiscardCheckModel model = new AttFileDiscardCheckModel();
            model.setFileBoIds(Arrays.stream(rows).map(row -> row.getLong("boid")).collect(Collectors.toList()));
            model.setOption(option);
            model.setFromCoordination("fromcoordination".equals(customMap.get("fromcoordination")));
            Map<Long, List<String>> messages = AttFileDiscardServiceImpl.getInstance().checkDiscardFile(Arrays.asList(rows), model, option);
            messages.forEach((boId, fileMessages) -> fileMessages.forEach(message -> result.addError(boId, message)));
            if (!result.getAllErrorOrValidateInfo().isEmpty()) {
                return;
            }
            AttFileDiscardServiceImpl.getInstance().discardAttFileHandler(model);
        } else if ("resigrollback".equals(operationKey)) {
            result.setMessage(AttFileServiceImpl.getInstance().resignRollBackAttFile(Arrays.asList(rows)));
        } else {
            result.addError(null, "unknown operation: " + operationKey);
            return;
        }
        Arrays.stream(rows).forEach(row -> result.getSuccessPkIds().add(row.getPkValue()));
    }
}
