// Stand-in for the attendance base module's field types of generated metadata.
package kd.wtc.wtbs.common.meta.enums;

public enum WtbsBosFieldTypeEnum {

    TEXT("TextField"),
    DECIMAL("DecimalField"),
    INTEGER("IntegerField"),
    DATE("DateField"),
    CHECKBOX("CheckBoxField"),
    BASEDATA("BasedataField");

    private final String value;

    WtbsBosFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
