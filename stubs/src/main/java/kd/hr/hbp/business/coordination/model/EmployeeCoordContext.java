// Stand-in for the HR coordination framework's context of one generation run of a scene: the
// scene's coordination objects by number, and the result that a business gave a change record
// for an object before generation, which the context keeps.
package kd.hr.hbp.business.coordination.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EmployeeCoordContext {

    private final Map<String, DynamicObject> coordObjectMap;
    private final Map<String, String[]> prevBizResults = new HashMap<>();

    public EmployeeCoordContext(Map<String, DynamicObject> coordObjectMap) {
        this.coordObjectMap = coordObjectMap;
    }

    public Map<String, DynamicObject> getCoordObjectMap() {
        return coordObjectMap;
    }

    public void prevBizResult(Long chgRecordId, long objectId, String result, String message) {
        prevBizResults.put(chgRecordId + "_" + objectId, new String[]{result, message});
    }
}
