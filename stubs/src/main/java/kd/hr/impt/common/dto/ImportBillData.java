// Stand-in for the HR import module's data of one imported row: its JSON and the main entity whose
// values it holds.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final JSONObject data;
    private final String mainEntityId;

    public ImportBillData(JSONObject data, String mainEntityId) {
        this.data = data;
        this.mainEntityId = mainEntityId;
    }

    public JSONObject getData() {
        return data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }
}
