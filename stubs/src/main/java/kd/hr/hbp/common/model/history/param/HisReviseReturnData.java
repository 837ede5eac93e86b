// Stand-in for the HR base module's result of revising history versions: the versions revised.
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisReviseReturnData {

    private final List<DynamicObject> successDataList;

    public HisReviseReturnData(List<DynamicObject> successDataList) {
        this.successDataList = successDataList;
    }

    public List<DynamicObject> getSuccessDataList() {
        return successDataList;
    }
}
