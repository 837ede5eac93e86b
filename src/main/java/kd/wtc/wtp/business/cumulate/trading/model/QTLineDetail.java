/*
 * Holds one detail row of a quota summary line: the dates that bound generation and use, a source
 * code, a status, a set of BigDecimal quantities each paired with a long ID, and a list of
 * QTLineDetailSign entries. Calculation code fills and reads the row through plain setters and
 * getters. The class itself derives only a few answers: whether the source counts as usable,
 * whether the row is effective or a settlement, and which ID to treat as the business ID. ID
 * handling follows a fixed order: rememberOriginalId runs before the id is replaced,
 * recoverIdByOriginalId runs afterwards, and getBid prefers the remembered value. Two reset
 * methods clear different subsets of the quantities and their IDs so that a row can be
 * recalculated.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * description:假期额度汇总行的明细
 */
public class QTLineDetail extends ScalableExtObj implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the field list changes; altering it
     * deliberately breaks compatibility with objects already stored or transmitted.
     */
    private static final long serialVersionUID=4232445382600721391L;
    /** 系统创建来源 */
    public static final String SOURCE_SYS = "DT-000";
    /**
     * Accepted by isUsableDetailSource; SOURCE_OD and BO_PERIOD_CARRY_DOWN are the defined source
     * codes that the check leaves out.
     */
    public final static String SOURCE_CD = "DT-001";
    /** 使用者申请 */
    public final static String SOURCE_USER = "DT-002";
    /** 超休来源 */
    public final static String SOURCE_OD = "DT-003";
    /** 结算记录 */
    public final static String BO_SETTLEMENT = "DT-005";
    /** 周期结转总额汇总的记录 */
    public final static String BO_PERIOD_CARRY_DOWN = "DT-006";
    /** 初始化来源 */
    public final static String SOURCE_INIT = "DT-007";
    /** 初始化结转来源 */
    public final static String SOURCE_INIT_CARRY_DOWN = "DT-008";
    /** 公式来源 */
    public final static String FORMULA = "DT-009";
    /** 明细状态，==0表示有效的 */
    public static final String EFFECT_VALUE = "0";
    /** 明细状态，==1表示失效的 */
    public static final String LOSE_EFFECT_VALUE = "1";
    /** 系统置的失效状态 */
    public static final String SYS_LOSE_EFFECT_VALUE = "2";
    /** 结转方式为B时视为结算 */
    private static final String CARRY_METHOD_CROSS_BO = "B";
    /**
     * Current row ID; rememberOriginalId copies it into originalId so it can be put back after
     * being replaced.
     */
    private long id;
    private long attFileBoId;
    private long attFileVid;
    /** 假期类型ID */
    private long qtTypeId;
    /** 周期ID */
    private long pCycleId;
    /** 期数 */
    private int  periodNum;
    /** 生成开始时间 */
    private Date genStartDate;
    /** 生成结束时间 */
    private Date genEndDate;
    /** 使用开始时间 */
    private Date useStartDate;
    /** 使用结束时间 */
    private Date useEndDate;
    /** 表的主信息OrgId */
    private long orgId;
    /** 生成来源 */
    private String source;
    /** 状态（失效/有效） */
    private String busstatus = EFFECT_VALUE;
    /** 额外生成的假期额度汇总行ID */
    private long qtDetailAddId;
    /** 明细来源ID */
    private long detailSourceId;
    /** 修改时间 */
    private Date modifyTime;
    /** 创建时间 */
    private Date createTime;
    private long creatorId;
    /** 是否是转换过来的 */
    private boolean isDpConvert = false;
    /**
     * Explicit settlement flag; isSettlement also reports true when carryMethod is "B", so this
     * field alone does not decide the result.
     */
    private boolean isSettlement;
    /** 原始数据中的生成条件 */
    private String genConditionStr;
    /** 生成值 */
    private BigDecimal genValue = BigDecimal.ZERO;
    /** 自有值 */
    private BigDecimal ownValue = BigDecimal.ZERO;
    /** 自有值的加班数 */
    private BigDecimal ownOdValue = BigDecimal.ZERO;
    /** 不能使用的生成值 */
    private BigDecimal noUseGenValue = BigDecimal.ZERO;
    /** 往期期末数 */
    private BigDecimal pastValue = BigDecimal.ZERO;
    /** 余额 */
    private BigDecimal balance = BigDecimal.ZERO;
    /** 结转至本周期总额 */
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    /** 结转至本周期加班总额 */
    private BigDecimal cdCanBeOdValue = BigDecimal.ZERO;
    /** 结转的可以调休的失效额度 */
    private BigDecimal canBeodInvlidvalue = BigDecimal.ZERO;
    /** 本周期调出 */
    private BigDecimal departValue = BigDecimal.ZERO;
    /** 本周期结算值 */
    private BigDecimal settlementValue = BigDecimal.ZERO;
    /** 可使用 */
    private BigDecimal usableValue = BigDecimal.ZERO;
    /** 已安排 */
    private BigDecimal freezeValue = BigDecimal.ZERO;
    /** 已使用 */
    private BigDecimal usedValue = BigDecimal.ZERO;
    /** 结转失效值 */
    private BigDecimal invalidValue = BigDecimal.ZERO;
    /** 冻结的可计算加班的值 */
    private BigDecimal frozenOdValue = BigDecimal.ZERO;
    /** 可以被加班计算的值 */
    private BigDecimal canBeOdValue = BigDecimal.ZERO;
    /** 使用加班的值 */
    private BigDecimal useOdValue = BigDecimal.ZERO;
    /** 失效加班值 */
    private BigDecimal invalidOdValue = BigDecimal.ZERO;
    /** 周期结转可计加班失效值 */
    private BigDecimal fmCdInvalidValue = BigDecimal.ZERO;
     /** 调休余额 */
    private BigDecimal balanceUseOdValue = BigDecimal.ZERO;
    /** 生成值ID */
    private long genValueId;
    /** 自有值ID */
    private long ownValueId;
    /** 自有值的加班数ID */
    private long ownOdValueId;
    /** 不能使用的生成值ID */
    private long noUseGenValueId;
    /** 余额ID */
    private long balanceId;
    /** 可使用ID */
    private long usableValueId;
    /** 已安排ID */
    private long freezeValueId;
    /** 已使用ID */
    private long usedValueId;
    /** 结转失效值ID */
    private long invalidValueId;
    /** 可以被加班计算的值ID */
    private long canBeOdValueId;
    /** 使用加班的ID */
    private long useOdValueId;
    /** 周期结转可计加班失效值ID */
    private long fmCdInvalidValueId;
    /** 备份的原始ID */
    private long originalId;
    /** 源数据中的方案项目BID */
    private Long genItemBid;
    /** 使用开始时间（源数据） */
    private Date orignUseStartDate;
    /** 使用结束时间（源数据） */
    private Date orignEndStartDate;
    /** 跨值开始日期 */
    private Date crossStartdate;
    /** 跨值结束日期 */
    private Date crossEnddate;
    /** 源数据中的自有值方案项目BID */
    private Long ownValueItemBid;
    /** 可使用值属性项目VID */
    private long usableValueAttItemVid;
    /** 源数据中的可使用值方案项目BID */
    private Long usablevalueItemBid;
    /** 结转的开始日期 */
    private Date carryDownedStart;
    /** 结转的结束日期 */
    private Date carryDownedend;
    /** 归属类型 */
    private String vestType;
    /** 归属日期 */
    private Date vestDay;
    /** 员工ID */
    private Long employeeId;
    /** 额度表行编号 */
    private String number;
    /** 额度表行说明 */
    private String description;
    /** 结转方式 */
    private String carryMethod;
    /** 结转记录ID */
    private Long carryDownRecordId;
    /**
     * Starts as a modifiable list so callers can add entries at once; the getter hands out this
     * same list, and the setter replaces the reference as given, so a null passed in is returned
     * as null.
     */
    private List<QTLineDetailSign> qtLineDetailSignList = WTCCollections.modifiableEmptyList();

    /**
     * Leaves every quantity at zero, the status at EFFECT_VALUE and all IDs at 0, while number,
     * dates, source and the nullable Long fields stay null.
     */
    public QTLineDetail() {
    }

    /**
     * 按额度表行编号创建
     */
    public QTLineDetail(String number) {
        // Only number is set; all other fields keep the same defaults as the no-argument
        // constructor.
        this.number = number;
    }

    /**
     * 将源ID备份到originalId
     */
    public void rememberOriginalId() {
        // Must run before id is overwritten, otherwise the backup holds the new value. Calling it
        // again after a change overwrites the earlier backup, and backing up an id of 0 leaves the
        // backup counting as absent.
        this.originalId = this.id;
    }
    /**
     * 有备份的原始ID时，将ID恢复为原始ID
     */
    public void recoverIdByOriginalId() {
        // 0 means no backup: for example, id 500 with originalId 100 becomes 100, while originalId
        // 0 leaves 500 in place.
        if (originalId != 0) {
            this.id = this.originalId;
        }
    }

    /**
     * 获取原始ID，没有原始ID时返回当前ID
     */
    public long getBid() {
        // Same rule as recoverIdByOriginalId but without changing state: id 500 with originalId
        // 100 returns 100, and originalId 0 returns 500.
        if (this.getOriginalId() != 0L) {
            return this.getOriginalId();
        } else {
            return this.getId();
        }
    }

    /**
     * 判断额度汇总行生成来源是否是可使用的
     * @return true-可用
     */
    public boolean isUsableDetailSource() {
        // Compares the source with seven accepted constants by exact, case-sensitive equality. A
        // null source or any other code returns false.
        return SOURCE_SYS.equals(this.source) || SOURCE_CD.equals(this.source)
                || SOURCE_USER.equals(this.source)
                || BO_SETTLEMENT.equals(source)
                || SOURCE_INIT.equals(this.source) || SOURCE_INIT_CARRY_DOWN.equals(this.source)
                || FORMULA.equals(this.source);
    }

    /**
     * 判断是否有效的
     * @return true:有效的 false:失效的
     */
    public boolean isEffect() {
        // Reads the field directly, and only EFFECT_VALUE counts, so both LOSE_EFFECT_VALUE and
        // SYS_LOSE_EFFECT_VALUE give false. The default is EFFECT_VALUE and the setter ignores
        // empty input, so a new row is effective.
        return EFFECT_VALUE.equals(this.busstatus);
    }

    /**
     * Stays 0 until rememberOriginalId runs while id is non-zero; there is no setter, so no other
     * path fills it.
     */
    public long getOriginalId() {
        return originalId;
    }

    public long getId() {
        return id;
    }

    /**
     * Does not touch originalId; the previous id can be restored later only if rememberOriginalId
     * ran before this call.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(long pCycleId) {
        this.pCycleId = pCycleId;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    /**
     * Derived on every call from the stored genEndDate through WTCDateUtils.getDayLastDate, and
     * the field itself is left unchanged. Range checks must use this or getGenEndDate
     * consistently.
     */
    public Date getGenEndDateDayLast() {
        return WTCDateUtils.getDayLastDate(genEndDate);
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        // The end date is stored as the result of WTCDateUtils.getZeroDate, whereas
        // setGenStartDate stores its argument as given. The getter therefore returns the converted
        // value, not the one passed in.
        this.genEndDate = WTCDateUtils.getZeroDate(genEndDate);
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDateDayLast() {
        // Same derivation as getGenEndDateDayLast, applied to useEndDate, with the field left
        // unchanged.
        return WTCDateUtils.getDayLastDate(useEndDate);
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        // Converted on the way in like setGenEndDate; setUseStartDate does no conversion, so only
        // the end of the use range passes through getZeroDate.
        this.useEndDate = WTCDateUtils.getZeroDate(useEndDate);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public BigDecimal getGenValue() {
        return genValue;
    }

    public void setGenValue(BigDecimal genValue) {
        // Like every BigDecimal setter here, it stores the reference as given, so null replaces
        // the zero default and later arithmetic on the field would meet null.
        this.genValue = genValue;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public BigDecimal getOwnOdValue() {
        return ownOdValue;
    }

    public void setOwnOdValue(BigDecimal ownOdValue) {
        this.ownOdValue = ownOdValue;
    }

    public BigDecimal getNoUseGenValue() {
        return noUseGenValue;
    }

    public void setNoUseGenValue(BigDecimal noUseGenValue) {
        this.noUseGenValue = noUseGenValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getCdCanBeOdValue() { return cdCanBeOdValue; }

    public void setCdCanBeOdValue(BigDecimal cdCanBeOdValue) { this.cdCanBeOdValue = cdCanBeOdValue; }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        this.freezeValue = freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public BigDecimal getInvalidValue() {
        return invalidValue;
    }

    public void setInvalidValue(BigDecimal invalidValue) {
        this.invalidValue = invalidValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        this.usedValue = usedValue;
    }

    public BigDecimal getFrozenOdValue() {
        return frozenOdValue;
    }

    public void setFrozenOdValue(BigDecimal frozenOdValue) {
        this.frozenOdValue = frozenOdValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getUseOdValue() {
        return useOdValue;
    }

    public void setUseOdValue(BigDecimal useOdValue) {
        this.useOdValue = useOdValue;
    }

    public long getGenValueId() {
        return genValueId;
    }

    public void setGenValueId(long genValueId) {
        this.genValueId = genValueId;
    }

    public long getOwnValueId() {
        return ownValueId;
    }

    public void setOwnValueId(long ownValueId) {
        this.ownValueId = ownValueId;
    }

    public long getOwnOdValueId() {
        return ownOdValueId;
    }

    public void setOwnOdValueId(long ownOdValueId) {
        this.ownOdValueId = ownOdValueId;
    }

    public long getNoUseGenValueId() {
        return noUseGenValueId;
    }

    public void setNoUseGenValueId(long noUseGenValueId) {
        this.noUseGenValueId = noUseGenValueId;
    }

    public long getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(long balanceId) {
        this.balanceId = balanceId;
    }

    public long getUsableValueId() {
        return usableValueId;
    }

    public void setUsableValueId(long usableValueId) {
        this.usableValueId = usableValueId;
    }

    public long getFreezeValueId() {
        return freezeValueId;
    }

    public void setFreezeValueId(long freezeValueId) {
        this.freezeValueId = freezeValueId;
    }

    public long getUsedValueId() {
        return usedValueId;
    }

    public void setUsedValueId(long usedValueId) {
        this.usedValueId = usedValueId;
    }

    public long getCanBeOdValueId() {
        return canBeOdValueId;
    }

    public void setCanBeOdValueId(long canBeOdValueId) {
        this.canBeOdValueId = canBeOdValueId;
    }

    public long getUseOdValueId() {
        return useOdValueId;
    }

    public void setUseOdValueId(long useOdValueId) {
        this.useOdValueId = useOdValueId;
    }

    public BigDecimal getInvalidOdValue() {
        return invalidOdValue;
    }

    public void setInvalidOdValue(BigDecimal invalidOdValue) {
        this.invalidOdValue = invalidOdValue;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public Date getCrossStartdate() {
        return crossStartdate;
    }

    public void setCrossStartdate(Date crossStartdate) {
        this.crossStartdate = crossStartdate;
    }

    public Date getCrossEnddate() {
        return crossEnddate;
    }

    public void setCrossEnddate(Date crossEnddate) {
        this.crossEnddate = crossEnddate;
    }

    public Date getCarryDownedStart() {
        return carryDownedStart;
    }

    public void setCarryDownedStart(Date carryDownedStart) {
        this.carryDownedStart = carryDownedStart;
    }

    public Date getCarryDownedend() {
        return carryDownedend;
    }

    public void setCarryDownedend(Date carryDownedend) {
        this.carryDownedend = carryDownedend;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getQtDetailAddId() {
        return qtDetailAddId;
    }

    public void setQtDetailAddId(long qtDetailAddId) {
        this.qtDetailAddId = qtDetailAddId;
    }

    public long getInvalidValueId() {
        return invalidValueId;
    }

    public void setInvalidValueId(long invalidValueId) {
        this.invalidValueId = invalidValueId;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public long getDetailSourceId() {
        return detailSourceId;
    }

    public void setDetailSourceId(long detailSourceId) {
        this.detailSourceId = detailSourceId;
    }

    public BigDecimal getCanBeodInvlidvalue() {
        return canBeodInvlidvalue;
    }

    public void setCanBeodInvlidvalue(BigDecimal canBeodInvlidvalue) {
        this.canBeodInvlidvalue = canBeodInvlidvalue;
    }

    public String getBusstatus() {
        // Replaces an empty or null status with EFFECT_VALUE and stores it, so this getter can
        // change the object; callers always receive a non-empty status.
        if (StringUtils.isEmpty(busstatus)) {
            this.busstatus = EFFECT_VALUE;
        }
        return this.busstatus;
    }

    public void setBusstatus(String busstatus) {
        // Null or empty input is ignored rather than stored, so the status cannot be cleared
        // through this setter, and the previous value, initially EFFECT_VALUE, remains.
        if (StringUtils.isEmpty(busstatus)) {
            return;
        }
        this.busstatus = busstatus;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getGenItemBid() {
        return genItemBid;
    }

    public void setGenItemBid(Long genItemBid) {
        this.genItemBid = genItemBid;
    }

    public Long getOwnValueItemBid() {
        return ownValueItemBid;
    }

    public void setOwnValueItemBid(Long ownValueItemBid) {
        this.ownValueItemBid = ownValueItemBid;
    }

    public long getUsableValueAttItemVid() {
        return usableValueAttItemVid;
    }

    public void setUsableValueAttItemVid(long usableValueAttItemVid) {
        this.usableValueAttItemVid = usableValueAttItemVid;
    }

    public Long getUsablevalueItemBid() {
        return usablevalueItemBid;
    }

    public void setUsablevalueItemBid(Long usablevalueItemBid) {
        this.usablevalueItemBid = usablevalueItemBid;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        this.settlementValue = settlementValue;
    }

    public Date getOrignUseStartDate() {
        return orignUseStartDate;
    }

    public void setOrignUseStartDate(Date orignUseStartDate) {
        this.orignUseStartDate = orignUseStartDate;
    }

    public Date getOrignEndStartDate() {
        return orignEndStartDate;
    }

    public void setOrignEndStartDate(Date orignEndStartDate) {
        this.orignEndStartDate = orignEndStartDate;
    }

    public BigDecimal getBalanceUseOdValue() {
        return balanceUseOdValue;
    }

    public void setBalanceUseOdValue(BigDecimal balanceUseOdValue) {
        this.balanceUseOdValue = balanceUseOdValue;
    }

    public boolean isDpConvert() {
        return isDpConvert;
    }

    public void setDpConvert(boolean dpConvert) {
        isDpConvert = dpConvert;
    }

    public boolean isSettlement() {
        // Either condition is enough. With the flag false and carryMethod "B" the result is true,
        // so setSettlement(false) does not turn such a row into a non-settlement. With the flag
        // false and a null or other carry method the result is false.
        if (this.isSettlement) {
            return true;
        }
        return CARRY_METHOD_CROSS_BO.equals(this.carryMethod);
    }

    public void setSettlement(boolean settlement) {
        isSettlement = settlement;
    }

    public String getGenConditionStr() {
        return genConditionStr;
    }

    public void setGenConditionStr(String genConditionStr) {
        this.genConditionStr = genConditionStr;
    }

    public List<QTLineDetailSign> getQtLineDetailSignList() {
        return qtLineDetailSignList;
    }

    public void setQtLineDetailSignList(List<QTLineDetailSign> qtLineDetailSignList) {
        this.qtLineDetailSignList = qtLineDetailSignList;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 清除生成值与自有值以外的额度
     */
    public void clearNoGenValue() {
        // Delegates to resetValue, which leaves genValue, ownValue and their two IDs untouched
        // while clearing the other quantities, most of their IDs, the carry-down dates and
        // vestType.
        resetValue();
    }

    /**
     * 将值以及ID都重置一下
     */
    private void resetValue() {
        // Quantities go back to zero rather than null so that later BigDecimal arithmetic on the
        // row does not meet null; balanceUseOdValue is not among the fields reset here and keeps
        // its value.
        this.ownOdValue = BigDecimal.ZERO;
        this.noUseGenValue = BigDecimal.ZERO;
        this.pastValue = BigDecimal.ZERO;
        this.balance = BigDecimal.ZERO;
        this.carryDownedValue = BigDecimal.ZERO;
        this.cdCanBeOdValue = BigDecimal.ZERO;
        this.departValue = BigDecimal.ZERO;
        this.settlementValue = BigDecimal.ZERO;
        this.canBeodInvlidvalue = BigDecimal.ZERO;
        this.usableValue = BigDecimal.ZERO;
        this.freezeValue = BigDecimal.ZERO;
        this.usedValue = BigDecimal.ZERO;
        this.invalidValue = BigDecimal.ZERO;
        this.frozenOdValue = BigDecimal.ZERO;
        this.canBeOdValue = BigDecimal.ZERO;
        this.useOdValue = BigDecimal.ZERO;
        this.invalidOdValue = BigDecimal.ZERO;
        this.fmCdInvalidValue = BigDecimal.ZERO;

        // Uses 0 as the empty marker for these IDs, the same value a new row starts with.
        // genValueId and ownValueId keep their values so the retained quantities stay paired with
        // their IDs.
        this.ownOdValueId = 0L;
        this.noUseGenValueId = 0L;
        this.balanceId = 0L;
        this.usableValueId = 0L;
        this.freezeValueId = 0L;
        this.usedValueId = 0L;
        this.invalidValueId = 0L;
        this.canBeOdValueId = 0L;
        this.useOdValueId = 0L;
        this.fmCdInvalidValueId = 0L;
        // The carry-down dates are cleared, but crossStartdate, crossEnddate, vestDay, source,
        // status, id, originalId and the item BIDs are kept.
        this.carryDownedStart = null;
        this.carryDownedend = null;
        // vestType is set to an empty string, not null, so a reset row differs from a new one,
        // whose vestType is null.
        this.vestType="";
    }

    /**
     * 重置所有的扣减计算值及其ID
     */
    public void resetDeductValue() {
        // Narrower than resetValue: only the usable, freeze, used, invalid and overtime-related
        // deduction values are cleared. Balance, past, carry-down, depart, settlement, ownOd and
        // noUseGen values stay, so a row can be deducted again without losing its accumulated
        // amounts.
        this.usableValue = BigDecimal.ZERO;
        this.freezeValue = BigDecimal.ZERO;
        this.usedValue = BigDecimal.ZERO;
        this.invalidValue = BigDecimal.ZERO;
        this.frozenOdValue = BigDecimal.ZERO;
        this.canBeOdValue = BigDecimal.ZERO;
        this.useOdValue = BigDecimal.ZERO;
        this.invalidOdValue = BigDecimal.ZERO;
        this.fmCdInvalidValue = BigDecimal.ZERO;

        // The matching IDs are zeroed too, while balanceId, ownOdValueId, noUseGenValueId,
        // genValueId and ownValueId are left intact.
        this.usableValueId = 0L;
        this.freezeValueId = 0L;
        this.usedValueId = 0L;
        this.invalidValueId = 0L;
        this.canBeOdValueId = 0L;
        this.useOdValueId = 0L;
        this.fmCdInvalidValueId = 0L;
    }

    public Date getVestDay(){
        return vestDay;
    }

    public void setVestDay(Date vestDay){
        this.vestDay = vestDay;
    }

    public BigDecimal getFmCdInvalidValue() {
        return fmCdInvalidValue;
    }

    public void setFmCdInvalidValue(BigDecimal fmCdInvalidValue) {
        this.fmCdInvalidValue = fmCdInvalidValue;
    }

    public long getFmCdInvalidValueId() {
        return fmCdInvalidValueId;
    }

    public void setFmCdInvalidValueId(long fmCdInvalidValueId) {
        this.fmCdInvalidValueId = fmCdInvalidValueId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCarryDownRecordId() {
        return carryDownRecordId;
    }

    public void setCarryDownRecordId(Long carryDownRecordId) {
        this.carryDownRecordId = carryDownRecordId;
    }

    public String getCarryMethod() {
        return carryMethod;
    }

    public void setCarryMethod(String carryMethod) {
        // Setting "B" makes isSettlement return true whatever the explicit settlement flag holds.
        this.carryMethod = carryMethod;
    }

    @Override
    public String toString() {
        // Covers the IDs, dates and most quantities. It leaves out number, description,
        // employeeId, creatorId, createTime, vestDay, carryMethod, carryDownRecordId,
        // settlementValue, cdCanBeOdValue, canBeodInvlidvalue, balanceUseOdValue, the sign list,
        // and the settlement and conversion flags.
        return "QTLineDetail{" +
                "id=" + id +
                ", orgId=" + orgId +
                ", attFileBoId=" + attFileBoId +
                ", attFileVid=" + attFileVid +
                ", qtTypeId=" + qtTypeId +
                ", pCycleId=" + pCycleId +
                ", periodNum=" + periodNum +
                ", genStartDate=" + genStartDate +
                ", genEndDate=" + genEndDate +
                ", useStartDate=" + useStartDate +
                ", useEndDate=" + useEndDate +
                ", source='" + source + '\'' +
                ", genValue=" + genValue +
                ", ownValue=" + ownValue +
                ", ownOdValue=" + ownOdValue +
                ", noUseGenValue=" + noUseGenValue +
                ", pastValue=" + pastValue +
                ", balance=" + balance +
                ", carryDownedValue=" + carryDownedValue +
                ", usableValue=" + usableValue +
                ", freezeValue=" + freezeValue +
                ", usedValue=" + usedValue +
                ", invalidValue=" + invalidValue +
                ", frozenOdValue=" + frozenOdValue +
                ", canBeOdValue=" + canBeOdValue +
                ", useOdValue=" + useOdValue +
                ", invalidOdValue=" + invalidOdValue +
                ", departValue=" + departValue +
                ", genValueId=" + genValueId +
                ", ownValueId=" + ownValueId +
                ", ownOdValueId=" + ownOdValueId +
                ", noUseGenValueId=" + noUseGenValueId +
                ", balanceId=" + balanceId +
                ", usableValueId=" + usableValueId +
                ", freezeValueId=" + freezeValueId +
                ", usedValueId=" + usedValueId +
                ", invalidValueId=" + invalidValueId +
                ", canBeOdValueId=" + canBeOdValueId +
                ", useOdValueId=" + useOdValueId +
                ", genItemBid=" + genItemBid +
                ", ownValueItemBid=" + ownValueItemBid +
                ", usablevalueItemBid=" + usablevalueItemBid +
                ", qtDetailAddId=" + qtDetailAddId +
                ", crossStartdate=" + crossStartdate +
                ", crossEnddate=" + crossEnddate +
                ", carryDownedStart=" + carryDownedStart +
                ", carryDownedend=" + carryDownedend +
                ", modifyTime=" + modifyTime +
                ", originalId=" + originalId +
                ", vestType='" + vestType + '\'' +
                ", busstatus='" + busstatus + '\'' +
                ", detailSourceId=" + detailSourceId +
                ", fmCdInvalidValue=" + fmCdInvalidValue +
                ", fmCdInvalidValueId=" + fmCdInvalidValueId +
                '}';
    }
}
