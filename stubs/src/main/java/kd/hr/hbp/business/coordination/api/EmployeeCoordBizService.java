// Stand-in for the HR coordination framework's contract of a business that follows employee
// changes. Its default handler before generation lets every change record through.
package kd.hr.hbp.business.coordination.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.ext.CoordBizBeforeGenerateHandler;

public interface EmployeeCoordBizService {

    Map<String, List<DynamicObject>> matchExistBizObjectProp(DynamicObject verifBill, Map<String, List<String>> keepOldFieldMap);

    Map<String, List<DynamicObject>> matchExistBizObject(DynamicObject verifyBill, List<String> entityList);

    Map<String, Object> saveBizObject(DynamicObject verifBill);

    Map<String, Object> beforeGenerate(List<DynamicObject> chgRecords);

    Map<String, Object> revokeValidate(Long chgRecordId);

    Map<String, List<QFilter>> matchFilesForField(List<String> fullFiledKeys, Long orgId, String ctrlStrategy);

    String bizObjectNumber();

    String sceneNumber();

    String coordAppId();

    String coordCloudId();

    default CoordBizBeforeGenerateHandler newBeforeGenerateHandler() {
        return chgRecords -> {
            Map<String, Object> result = new HashMap<>();
            result.put("success", Boolean.TRUE);
            result.put("data", new ArrayList<>());
            return result;
        };
    }
}
