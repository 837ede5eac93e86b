// Stand-in for the attendance base module's bill types: the list form of each and its name.
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEnum {
    VACATIONBILL("wtabm_vabill", "休假"),
    VACATIONBILLBATCH("wtabm_vabatchbill", "批量休假"),
    OVERTIMEBILL("wtom_otbill", "加班"),
    OVERTIMEBILLBATCH("wtom_otbatchbill", "批量加班"),
    EVECTIONBILL("wtam_tpbill", "出差"),
    EVECTIONBILLBATCH("wtam_tpbatchbill", "批量出差"),
    SUPPLEMENTBILL("wtpm_signcardbill", "补签"),
    ADJUSTMENTBILL("wts_swsbill", "调班");

    private final String formId;
    private final String billName;

    BillTypeEnum(String formId, String billName) {
        this.formId = formId;
        this.billName = billName;
    }

    public String getFormId() {
        return formId;
    }

    public String getBillName() {
        return billName;
    }
}
