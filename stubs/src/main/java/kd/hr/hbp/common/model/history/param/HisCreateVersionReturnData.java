// Stand-in for the HR base module's result of creating history versions: the versions created.
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisCreateVersionReturnData {

    private final List<DynamicObject> dataList;

    public HisCreateVersionReturnData(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
