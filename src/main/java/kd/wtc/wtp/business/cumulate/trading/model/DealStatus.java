/*
 * The processing state of a bill deal, stored as its dealstate code.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

public enum DealStatus {
    /** 冻结 */
    FROZEN("A"),
    /** 使用 */
    USED("B"),
    /** 冻结，被变更单锁定 */
    FROZEN_LOCK("C"),
    /** 使用，被变更单锁定 */
    USED_LOCK("D");

    public final String code;

    DealStatus(String code) {
        this.code = code;
    }

    /**
     * The state of a stored code, null for an unknown code.
     */
    public static DealStatus get(String code) {
        for (DealStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }

    public static boolean isFrozen(String code) {
        return FROZEN.code.equals(code) || FROZEN_LOCK.code.equals(code);
    }
}
