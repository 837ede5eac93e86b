// Stand-in for the attendance base module's shared helpers of the transfer from an external HR
// source: the stored attendance files and versions of employees (over the store) and the split of
// an operation result into stored ids and per-id failures.
package kd.wtc.wtbs.common.transfer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;

public final class SHRTransferCommonService {

    private SHRTransferCommonService() {
    }

    /**
     * The employees' files (current rows), by employee; discarded files count when asked.
     */
    public static Map<Long, List<DynamicObject>> queryAttFileBo(Set<Long> employeeIds, boolean withDiscarded) {
        return byEmployee(employeeIds, Boolean.TRUE, withDiscarded);
    }

    /**
     * The employees' file versions, by employee, oldest first, each with its tag's id under
     * atttag_id; discarded files count when asked.
     */
    public static Map<Long, List<DynamicObject>> queryAttFileVersion(Set<Long> employeeIds, boolean withDiscarded) {
        Map<Long, List<DynamicObject>> versions = byEmployee(employeeIds, Boolean.FALSE, withDiscarded);
        versions.values().forEach(list -> list.forEach(version -> version.set("atttag_id", version.getLong("atttag"))));
        return versions;
    }

    private static Map<Long, List<DynamicObject>> byEmployee(Set<Long> employeeIds, Boolean current, boolean withDiscarded) {
        QFilter filter = new QFilter("employee", "in", employeeIds).and(new QFilter("iscurrentversion", "=", current));
        if (!withDiscarded) {
            filter.and(new QFilter("usablestatus", "!=", "-1"));
        }
        return Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(filter.toArray(), "bsed"))
                .collect(Collectors.groupingBy(file -> file.getLong("employee.id")));
    }

    /**
     * The ids the operation stored, and the messages of the rows it failed on, by row id.
     */
    public static TransferOpResultVo handlerOpResult(OperationResult result) {
        Map<Long, String> failMap = new HashMap<>();
        for (IOperateInfo error : result.getAllErrorOrValidateInfo()) {
            if (error.getPkValue() != null) {
                failMap.merge(((Number) error.getPkValue()).longValue(), error.getMessage(), (a, b) -> a + b);
            }
        }
        return new TransferOpResultVo(new HashSet<>(result.getSuccessPkIds()), failMap);
    }
}
