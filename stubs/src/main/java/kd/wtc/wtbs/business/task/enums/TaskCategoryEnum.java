// Stand-in for the attendance base module's task categories.
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {
    QT_TIE("wtte_qttie");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
