// Stand-in for the attendance base module's query of batch business trip bills: a bill query with the
// single-bill query whose criteria it also takes.
package kd.wtc.wtbs.common.bill;

public class BusiTripBatchBillQueryParam extends BillQueryParam {

    private BusitripBillQueryParam singleQueryParam;

    public BusitripBillQueryParam getSingleQueryParam() {
        return singleQueryParam;
    }

    public void setSingleQueryParam(BusitripBillQueryParam singleQueryParam) {
        this.singleQueryParam = singleQueryParam;
    }
}
