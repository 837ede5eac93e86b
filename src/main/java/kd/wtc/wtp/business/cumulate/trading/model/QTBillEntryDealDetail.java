/*
 * The part of an entry deal taken from one quota line detail.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class QTBillEntryDealDetail implements Serializable {

    private long pk;
    /**
     * Holds the name of a DeductSource constant. "pool" means the value came from the detail's
     * usable quota, and "pool_ivd" means it was taken to make the detail invalid.
     * DeductSource.valueOf throws on any other text.
     */
    private String deductSource;
    private int seq;
    /**
     * The id of the quota line detail this part was taken from. applyValue below is the amount
     * taken from that detail.
     */
    private long qtSummaryDetailId;
    private BigDecimal applyValue;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getDeductSource() {
        return deductSource;
    }

    public void setDeductSource(String deductSource) {
        this.deductSource = deductSource;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getQtSummaryDetailId() {
        return qtSummaryDetailId;
    }

    public void setQtSummaryDetailId(long qtSummaryDetailId) {
        this.qtSummaryDetailId = qtSummaryDetailId;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }
}
