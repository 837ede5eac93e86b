// Stand-in for the attendance base module's query of batch overtime bills: a bill query with the
// single-bill query whose criteria it also takes.
package kd.wtc.wtbs.common.bill;

public class OtBatchBillQueryParam extends BillQueryParam {

    private OtBillQueryParam singleQueryParam;

    public OtBillQueryParam getSingleQueryParam() {
        return singleQueryParam;
    }

    public void setSingleQueryParam(OtBillQueryParam singleQueryParam) {
        this.singleQueryParam = singleQueryParam;
    }
}
