/*
 * What a plan's rule-engine validator checks the rule results against.
 */
package kd.wtc.wtp.common.ruleengine;

import java.io.Serializable;
import java.util.Date;

public class RuleEngineValidatorVo implements Serializable {

    /** 方案生效日期 */
    private Date bsed;

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }
}
