// Stand-in for the HR coordination framework's handler run before verify bills are generated from
// change records: success, message and a result per record.
package kd.hr.hbp.business.coordination.api.ext;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface CoordBizBeforeGenerateHandler {

    Map<String, Object> beforeGenerate(List<DynamicObject> chgRecords);
}
