// Stand-in for the attendance base module's request to generate metadata: the base description and
// the fields.
package kd.wtc.wtbs.common.meta;

import java.util.List;

import kd.wtc.wtbs.common.meta.vo.BaseParam;
import kd.wtc.wtbs.common.meta.vo.FieldParam;

public class MetadataGenParam {

    private BaseParam baseParam;
    private List<FieldParam> fieldParamList;

    public BaseParam getBaseParam() {
        return baseParam;
    }

    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = baseParam;
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
    }
}
