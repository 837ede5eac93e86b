/*
 * Constants of the rule-engine page embedded in plan forms.
 */
package kd.wtc.wtp.common.constants;

public interface RuleEngingConstants {

    /**
     * The plans whose forms embed the rule-engine page: each has a flag and the number of its form.
     */
    enum Plan {
        /** 加班方案 */
        otp("otp", "wtp_otpplan");

        private final String planFlag;

        private final String formId;

        Plan(String planFlag, String formId) {
            this.planFlag = planFlag;
            this.formId = formId;
        }

        public String getPlanFlag() {
            return planFlag;
        }

        /**
         * The flag of the plan whose form has this number, or null.
         */
        public static String getPlanFlagByFormId(String formId) {
            for (Plan plan : values()) {
                if (plan.formId.equals(formId)) {
                    return plan.planFlag;
                }
            }
            return null;
        }
    }
}
