/*
 * Serializable record of one carry-down for a quota line detail. It holds the carry method, the
 * pre-offset mode, a set of amounts split by outcome, and four long ids that sit beside some of
 * those amounts. It has no logic, only getters and setters.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 额度结转实体类
 */
public class QTCarryDownRecord implements Serializable {

    /**
     * Fixed serial id; serialized forms are checked against this value when they are read back.
     */
    private static final long serialVersionUID = 1L;


    /**
     * 主键id
     */
    private Long id;

    /**
     * 结转方式
     */
    private String carryMethod;

    /**
     * 额度明细id
     */
    private Long qtlineDetailId;

    /**
     * 原额度值
     */
    private BigDecimal pastValue = BigDecimal.ZERO;

    /**
     * 结转额度值
     */
    private BigDecimal carryDownedValue = BigDecimal.ZERO;

    /**
     * 离职额度值
     */
    private BigDecimal departValue = BigDecimal.ZERO;

    /**
     * 终止额度值
     */
    private BigDecimal settlementValue = BigDecimal.ZERO;

    /**
     * 不可结转额度值
     */
    private BigDecimal cdCanBeOdValue = BigDecimal.ZERO;

    /**
     * 可透支失效额度值
     */
    private BigDecimal canBeodInvlidvalue = BigDecimal.ZERO;

    /**
     * Primitive id fields default to 0, so an unset id cannot be told apart from a stored 0.
     */
    private long carryDownedValueId;

    private long settlementValueId;

    private long pastValueId;

    private long invalidOdValueId;

    /**
     * 结转计算 预偏移额度的模式
     */
    private String dpMode;


    public String getCarryMethod() {
        return carryMethod;
    }

    public void setCarryMethod(String carryMethod) {
        this.carryMethod = carryMethod;
    }

    /**
     * The linked detail id is boxed and null until set.
     */
    public Long getQtlineDetailId() {
        return qtlineDetailId;
    }

    public void setQtlineDetailId(Long qtlineDetailId) {
        this.qtlineDetailId = qtlineDetailId;
    }

    /**
     * The record's own id is boxed and null until set, unlike the four primitive ids.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Amount fields start at BigDecimal.ZERO so they can be added to without a null check, but a
     * setter can still store null.
     */
    public BigDecimal getPastValue() {
        return pastValue;
    }

    /**
     * Setters store the given BigDecimal reference as is, with no scale or sign check.
     */
    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        this.settlementValue = settlementValue;
    }

    public BigDecimal getCdCanBeOdValue() {
        return cdCanBeOdValue;
    }

    public void setCdCanBeOdValue(BigDecimal cdCanBeOdValue) {
        this.cdCanBeOdValue = cdCanBeOdValue;
    }

    public BigDecimal getCanBeodInvlidvalue() {
        return canBeodInvlidvalue;
    }

    public void setCanBeodInvlidvalue(BigDecimal canBeodInvlidvalue) {
        this.canBeodInvlidvalue = canBeodInvlidvalue;
    }

    public long getCarryDownedValueId() {
        return carryDownedValueId;
    }

    public void setCarryDownedValueId(long carryDownedValueId) {
        this.carryDownedValueId = carryDownedValueId;
    }

    public long getSettlementValueId() {
        return settlementValueId;
    }

    public void setSettlementValueId(long settlementValueId) {
        this.settlementValueId = settlementValueId;
    }

    public long getPastValueId() {
        return pastValueId;
    }

    public void setPastValueId(long pastValueId) {
        this.pastValueId = pastValueId;
    }

    public long getInvalidOdValueId() {
        return invalidOdValueId;
    }

    public void setInvalidOdValueId(long invalidOdValueId) {
        this.invalidOdValueId = invalidOdValueId;
    }

    /**
     * The mode string is stored as given; no value is checked here.
     */
    public String getDpMode() {
        return dpMode;
    }

    public void setDpMode(String dpMode) {
        this.dpMode = dpMode;
    }
}
