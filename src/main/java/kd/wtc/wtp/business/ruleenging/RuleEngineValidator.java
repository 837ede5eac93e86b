/*
 * A plan's own check of its rule-engine results, created by RuleEngingService.customValidator from
 * the class name that RuleEngineValidatorEnum gives for the plan.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.wtc.wtp.common.ruleengine.RuleEngineValidatorVo;

public interface RuleEngineValidator {

    /**
     * @return "" when the results pass, else the message to show
     */
    String validator(List<ResultInfo> resultList, RuleEngineValidatorVo vo);
}
