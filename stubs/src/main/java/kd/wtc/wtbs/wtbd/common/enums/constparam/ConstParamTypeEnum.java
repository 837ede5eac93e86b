// Stand-in for the attendance base data's constant parameter types; the code is what a parameter's type holds.
package kd.wtc.wtbs.wtbd.common.enums.constparam;

public enum ConstParamTypeEnum {
    STRING("STRING"), NUMBER("NUMBER"), DATE("DATE"), BOOLEAN("BOOLEAN");

    private final String code;

    ConstParamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
