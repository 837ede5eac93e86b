// Stand-in for the attendance base module's usable-quota figures of one quota detail.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Holds the figures of one quota detail as BigDecimals: owned, usable, frozen, used and invalid
 * values and their overdraft counterparts, plus the unit, the use period and a description, all
 * stored unchecked.
 */
public class UsableQuotaInfo {

    private long qtTypeId;
    private BigDecimal ownValue;
    private BigDecimal usableValue;
    private BigDecimal freezeValue;
    private BigDecimal usedValue;
    private BigDecimal invalidValue;
    private BigDecimal canBeOdValue;
    private BigDecimal frozenOdValue;
    private BigDecimal useOdValue;
    private BigDecimal invalidOdValue;
    private String unit;
    private Date useStartDate;
    private Date useEndDate;
    private String desc;

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        this.freezeValue = freezeValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        this.usedValue = usedValue;
    }

    public void setInvalidValue(BigDecimal invalidValue) {
        this.invalidValue = invalidValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }

    public void setFrozenOdValue(BigDecimal frozenOdValue) {
        this.frozenOdValue = frozenOdValue;
    }

    public void setUseOdValue(BigDecimal useOdValue) {
        this.useOdValue = useOdValue;
    }

    public void setInvalidOdValue(BigDecimal invalidOdValue) {
        this.invalidOdValue = invalidOdValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
