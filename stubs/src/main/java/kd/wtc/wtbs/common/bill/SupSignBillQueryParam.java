// Stand-in for the attendance base module's query of supplementary sign bills.
package kd.wtc.wtbs.common.bill;

public class SupSignBillQueryParam extends BillQueryParam {
}
