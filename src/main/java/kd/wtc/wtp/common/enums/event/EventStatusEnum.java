/*
 * The states of an attendance-file event and of its sub-events, as stored in the event logs'
 * status field.
 */
package kd.wtc.wtp.common.enums.event;

public enum EventStatusEnum {

    TOBE_EXECUTED("A"),
    SUCCESS("B"),
    FAIL("C");

    private final String code;

    EventStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
