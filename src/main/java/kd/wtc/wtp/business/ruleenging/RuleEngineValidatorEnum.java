/*
 * Maps each plan type to the class name of the validator for its rule-engine results.
 * RuleEngingService.customValidator finds an entry by plan flag and creates that class by
 * reflection, so a new plan type needs only a constant here.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.business.ruleenging.impl.OTPRuleEngineValidator;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

public enum RuleEngineValidatorEnum {

    otp(RuleEngingConstants.Plan.otp, OTPRuleEngineValidator.class.getName());

    private RuleEngingConstants.Plan planType;

    private String className;

    RuleEngineValidatorEnum(RuleEngingConstants.Plan planType, String className) {
        this.planType = planType;
        this.className = className;
    }

    /**
     * Returns null for a null or empty flag, or when no constant's plan flag equals it; the first
     * match wins.
     */
    public static RuleEngineValidatorEnum getEnumByPlanType(String planType) {
        RuleEngineValidatorEnum[] values = values();
        return Arrays.stream(values)
                .filter(ruleEngineValidatorEnum -> HRStringUtils.isNotEmpty(planType) && planType.equals(ruleEngineValidatorEnum.getPlanType().getPlanFlag()))
                .findFirst().orElse(null);
    }

    public RuleEngingConstants.Plan getPlanType() {
        return planType;
    }

    public String getClassName() {
        return className;
    }

}
