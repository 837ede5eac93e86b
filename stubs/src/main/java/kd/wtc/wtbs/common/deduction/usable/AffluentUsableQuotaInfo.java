// Stand-in for the attendance base module's usable-quota figures with an extra value.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class AffluentUsableQuotaInfo extends UsableQuotaInfo {

    private BigDecimal extraValue;

    public void setExtraValue(BigDecimal extraValue) {
        this.extraValue = extraValue;
    }
}
