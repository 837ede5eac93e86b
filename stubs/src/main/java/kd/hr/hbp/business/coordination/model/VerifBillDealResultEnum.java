// Stand-in for the HR coordination framework's results of handling a verify bill.
package kd.hr.hbp.business.coordination.model;

public enum VerifBillDealResultEnum {
    SUCCESS("1"),
    FAIL("2"),
    NO_NEED("0");

    private final String value;

    VerifBillDealResultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
