/*
 * Checks the rule results of an overtime plan: every rule that a result points to must already be in
 * effect on the plan's effective date. A result's param names the rule entity and its value holds the
 * chosen rule ids, comma separated.
 */
package kd.wtc.wtp.business.ruleenging.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.business.ruleenging.RuleEngineValidator;
import kd.wtc.wtp.common.ruleengine.RuleEngineValidatorVo;

public class OTPRuleEngineValidator implements RuleEngineValidator {

    @Override
    public String validator(List<ResultInfo> resultList, RuleEngineValidatorVo vo) {
        Date bsed = vo.getBsed();
        if (bsed == null || resultList == null) {
            return "";
        }
        for (ResultInfo resultInfo : resultList) {
            if (HRStringUtils.isEmpty(resultInfo.getParam()) || HRStringUtils.isEmpty(resultInfo.getValue())) {
                continue;
            }
            List<Long> ids = Arrays.stream(resultInfo.getValue().split(",")).map(Long::valueOf).collect(Collectors.toList());
            DynamicObject[] rules = new HRBaseServiceHelper(resultInfo.getParam()).queryOriginalArray("firstbsed, name",
                    new QFilter[]{new QFilter("id", "in", ids)});
            for (DynamicObject rule : rules) {
                Date firstBsed = rule.getDate("firstbsed");
                if (firstBsed != null && firstBsed.after(bsed)) {
                    return String.format(ResManager.loadKDString("规则“%s”的最早生效日期晚于当前加班方案的生效日期。",
                            "OTPRuleEngineValidator_0", "wtc-wtp-business"), rule.getString("name"));
                }
            }
        }
        return "";
    }
}
