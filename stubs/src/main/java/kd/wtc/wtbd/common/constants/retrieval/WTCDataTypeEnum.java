// Stand-in for the attendance base data's retrieval data types; the type is the name that scene field
// configurations hold.
package kd.wtc.wtbd.common.constants.retrieval;

public enum WTCDataTypeEnum {
    STRING("string"), ENUM("enum"), BOOLEAN("boolean"), NUMBER("number"), DATE("date"),
    DYNAMICOBJECT("dynamicObject"), ARRAY("array"), ARRAY_DYNAMIC("array_dynamic"),
    DYNAMIC_OBJECT("dynamic_object"), OBJECT("object");

    private final String type;

    WTCDataTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The data type named {@code type}; OBJECT for any other name.
     */
    public static WTCDataTypeEnum of(String type) {
        for (WTCDataTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return OBJECT;
    }
}
