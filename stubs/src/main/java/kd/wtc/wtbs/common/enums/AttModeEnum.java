// Stand-in for the attendance base module's attendance modes: by card, or without a card.
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {
    CARD("1"), NO_CARD("2");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
