// Stand-in for the HR base module's data statuses of history versions.
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    TEMP("-3"), DISCARDED("-1"), PENDING("0"), EFFECTIVE("1"), EXPIRED("2");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
