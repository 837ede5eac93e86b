// Stand-in for the attendance base module's query of batch leave bills: a bill query with the
// single-bill query whose criteria it also takes.
package kd.wtc.wtbs.common.bill;

public class VaBatchBillQueryParam extends BillQueryParam {

    private VaBillQueryParam singleQueryParam;

    public VaBillQueryParam getSingleQueryParam() {
        return singleQueryParam;
    }

    public void setSingleQueryParam(VaBillQueryParam singleQueryParam) {
        this.singleQueryParam = singleQueryParam;
    }
}
