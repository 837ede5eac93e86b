// Stand-in for the extension SDK's event arguments of the usable-quota scale: the accuracy and
// rounding mode a plug-in may replace.
package kd.sdk.wtc.wtp.business.cumulate;

import java.math.RoundingMode;

public class SetScaleQuotaEventArgs {

    private final int accuracy;
    private final Long employeeId;
    private final Long attFileBoId;
    private final Long attFileVId;
    private final RoundingMode roundingMode;

    public SetScaleQuotaEventArgs(int accuracy, Long employeeId, Long attFileBoId, Long attFileVId,
                                  RoundingMode roundingMode) {
        this.accuracy = accuracy;
        this.employeeId = employeeId;
        this.attFileBoId = attFileBoId;
        this.attFileVId = attFileVId;
        this.roundingMode = roundingMode;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }
}
