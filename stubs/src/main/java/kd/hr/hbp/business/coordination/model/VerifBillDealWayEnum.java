// Stand-in for the HR coordination framework's ways of handling a verify bill: applied
// automatically, or not needed.
package kd.hr.hbp.business.coordination.model;

public enum VerifBillDealWayEnum {
    AUTO("1"),
    NO_NEED("0");

    private final String value;

    VerifBillDealWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
