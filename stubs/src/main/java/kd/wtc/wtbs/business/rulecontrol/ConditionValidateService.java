// Stand-in for the attendance base module's condition validation; hands on to the rule engine's.
package kd.wtc.wtbs.business.rulecontrol;

import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;

public final class ConditionValidateService {

    private ConditionValidateService() {
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson);
        return new RuleValidateInfo(info.isSuccess(), info.getMsgList());
    }
}
