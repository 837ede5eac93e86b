// Stand-in for the attendance base module's outcome of a rule validation.
package kd.wtc.wtbs.business.rulecontrol.entity;

import java.util.List;

public class RuleValidateInfo {

    private final boolean success;
    private final List<String> msgList;

    public RuleValidateInfo(boolean success, List<String> msgList) {
        this.success = success;
        this.msgList = msgList;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
