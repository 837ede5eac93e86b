/*
 * The tasks that hold attendance files while they run. The code, which is the constant's name,
 * is what a running task caches against each file it holds, and the message tells another task
 * why it cannot work on that file.
 */
package kd.wtc.wtp.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum AttFileTaskCacheInfoEnum {

    PER_ATT_PERIOD_SYN("PER_ATT_PERIOD_SYN",
            new MultiLangEnumBridge("人员考勤期间正在生成中，请稍后再试。", "AttFileTaskCacheInfoEnum_0", "wtc-wtp-business"));

    public final String code;

    private final MultiLangEnumBridge msg;

    AttFileTaskCacheInfoEnum(String code, MultiLangEnumBridge msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }
}
