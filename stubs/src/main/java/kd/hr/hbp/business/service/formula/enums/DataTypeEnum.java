// Stand-in for the HR formula module's data types of formula elements; the code is the type name that
// configurations hold (as constant parameter types do).
package kd.hr.hbp.business.service.formula.enums;

public enum DataTypeEnum {
    TEXT("STRING"), NUM("NUMBER"), DATE("DATE"), OBJECT("OBJECT"), ARRAY_OBJECT("ARRAY_OBJECT"),
    ARRAY_DYNAMIC("ARRAY_DYNAMIC"), DYNAMIC_OBJECT("DYNAMIC_OBJECT");

    private final String code;

    DataTypeEnum(String code) {
        this.code = code;
    }

    /**
     * The type whose code is {@code code}, case ignored; null for any other.
     */
    public static DataTypeEnum getDataType(String code) {
        for (DataTypeEnum type : values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }
}
