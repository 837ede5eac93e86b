/*
 * The operations on attendance state rows that share one code path; the op type names the
 * operation in the log.
 */
package kd.wtc.wtp.common.enums;

public enum AttStateInfoOpEnum {

    OP_FROZEN("frozen"),
    OP_UNFROZEN("unfrozen"),
    OP_LOCK_TO("lockTo"),
    OP_UNLOCK_TO("unlockTo");

    private final String opType;

    AttStateInfoOpEnum(String opType) {
        this.opType = opType;
    }

    public String getOpType() {
        return opType;
    }
}
