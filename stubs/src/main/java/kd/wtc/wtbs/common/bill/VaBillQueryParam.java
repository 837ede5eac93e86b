// Stand-in for the attendance base module's query of leave bills: a bill query with the apply types asked for.
package kd.wtc.wtbs.common.bill;

import java.util.List;

public class VaBillQueryParam extends BillQueryParam {

    private List<String> applyTypeVal;

    public List<String> getApplyTypeVal() {
        return applyTypeVal;
    }

    public void setApplyTypeVal(List<String> applyTypeVal) {
        this.applyTypeVal = applyTypeVal;
    }
}
