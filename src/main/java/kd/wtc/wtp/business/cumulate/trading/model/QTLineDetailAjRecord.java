/*
 * Carries one adjustment record for a line detail: the row it belongs to, the value it already
 * holds, the date window it applies to, and what must change if it is dropped, namely the detail
 * ids to modify and the total to modify them by. It is a plain serializable holder whose accessors
 * read or replace the fields with no checks or defaults, so every field is null until set.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class QTLineDetailAjRecord implements Serializable {

    /**
     * Identifier of this adjustment record itself, distinct from lineDetailId, which names the row
     * being adjusted.
     */
    private Long id;

    /**
     * 调整值属于哪一行
     */
    private Long lineDetailId;

    /**
     * 已有调整值
     */
    private BigDecimal ownValue;


    private Date useStartDate;

    private Date useEndDate;

    /**
     * 舍弃这笔调整值需要修改的详情id
      */
    private List<Long> detailMdfyIds;

    /**
     * 舍弃这笔调整值需要修改的总调整值
     */
    private BigDecimal mdfyValue;


    /**
     * Returns the stored list itself, so changes made through it change this record.
     */
    public List<Long> getDetailMdfyIds() {
        return detailMdfyIds;
    }

    public void setDetailMdfyIds(List<Long> detailMdfyIds) {
        this.detailMdfyIds = detailMdfyIds;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }

    public Long getLineDetailId() {
        return lineDetailId;
    }

    public void setLineDetailId(Long lineDetailId) {
        this.lineDetailId = lineDetailId;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
