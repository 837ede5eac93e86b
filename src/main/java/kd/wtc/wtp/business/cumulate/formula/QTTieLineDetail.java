/*
 * Holds one cumulation detail line in the form used by formula evaluation. The QTLineDetail
 * constructor copies its dates, source and quantities, rounds every quantity to six decimals and
 * replaces the raw status code with a localized label. getQTLineDetailBusStatus maps that label
 * back to a code. The setters keep the six-decimal rule for later changes, and deepCopy builds an
 * independent instance for changes that must not touch the original. Each line also owns a list of
 * QTTieLineDetailSign entries built from the source's sign list.
 */
package kd.wtc.wtp.business.cumulate.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * <p>Title: 积存定义类型的明细行数据解析</p>
 */
public class QTTieLineDetail {
    /**
     * Number of decimal places that cutting keeps for every quantity, using HALF_UP rounding.
     */
    public static final int SCALE = 6;
    private long id;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;
    private String source;

    /**
     * Decodes the localized status label back to a code: "0" for the effective label, "1" for the
     * ineffective label, and null for anything else. Both labels are resolved in the current
     * language at call time. A label stored under another language, or any custom string passed to
     * setBusstatus, therefore yields null.
     */
    public String getQTLineDetailBusStatus(){
        if (QTFormulaKDString.EFFECT_STR
                .loadKDStringByLang(QTFormulaUtils.getLang()).equals(busstatus)){
            return "0";
        } else if (QTFormulaKDString.IN_EFFECT_STR
                .loadKDStringByLang(QTFormulaUtils.getLang()).equals(busstatus)){
            return "1";
        }
        return null;
    }

    /**
     * The status is kept as a display label rather than a code. The default is the effective label
     * in the language current when the object is created, so the no-argument constructor also
     * starts in the effective state.
     */
    private String busstatus = QTFormulaKDString.EFFECT_STR
            .loadKDStringByLang(QTFormulaUtils.getLang());

    /**
     * Every quantity starts at zero, but the QTLineDetail constructor and the rounding setters
     * pass null through unchanged, so a null from the source replaces the zero.
     */
    private BigDecimal genValue = BigDecimal.ZERO;
    private BigDecimal ownValue = BigDecimal.ZERO;
    private BigDecimal ownOdValue = BigDecimal.ZERO;
    private BigDecimal noUseGenValue = BigDecimal.ZERO;
    private BigDecimal pastValue = BigDecimal.ZERO;
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    private BigDecimal settlementValue = BigDecimal.ZERO;
    private BigDecimal usableValue = BigDecimal.ZERO;
    private BigDecimal freezeValue = BigDecimal.ZERO;
    private BigDecimal usedValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;
    private BigDecimal frozenOdValue = BigDecimal.ZERO;
    private BigDecimal useOdValue = BigDecimal.ZERO;

    /**
     * Unlike the other quantities, this one is rounded only by the QTLineDetail constructor;
     * setFmCdInvalidValue stores its argument as given.
     */
    private BigDecimal fmCdInvalidValue = BigDecimal.ZERO;

    /**
     * Starts as a modifiable list so the constructor can add to it. deepCopy and
     * setQtTieLineDetailSigns replace it with another list object.
     */
    private List<QTTieLineDetailSign> qtTieLineDetailSigns = WTCCollections.modifiableEmptyList();

    /**
     * Maps QTLineDetail's bid to id. It rounds each quantity through cutting, e.g. 1.23456789
     * becomes 1.234568 and 2 becomes 2.000000.
     */
    public QTTieLineDetail(QTLineDetail src) {
        this.id = src.getBid();
        this.genStartDate = src.getGenStartDate();
        this.genEndDate = src.getGenEndDate();
        this.useStartDate = src.getUseStartDate();
        this.useEndDate = src.getUseEndDate();
        this.source = src.getSource();
        // Only the exact code "1" selects the ineffective label; every other code, including "0",
        // selects the effective label.
        if (src.getBusstatus().equals("1")){
            this.busstatus = QTFormulaKDString.IN_EFFECT_STR.loadKDStringByLang(QTFormulaUtils.getLang());
        } else {
            this.busstatus = QTFormulaKDString.EFFECT_STR.loadKDStringByLang(QTFormulaUtils.getLang());
        }
        this.genValue = cutting(src.getGenValue());
        this.ownValue = cutting(src.getOwnValue());
        this.ownOdValue = cutting(src.getOwnOdValue());
        this.noUseGenValue = cutting(src.getNoUseGenValue());
        this.pastValue = cutting(src.getPastValue());
        this.carryDownedValue = cutting(src.getCarryDownedValue());
        this.settlementValue = cutting(src.getSettlementValue());
        this.usableValue = cutting(src.getUsableValue());
        this.freezeValue = cutting(src.getFreezeValue());
        this.usedValue = cutting(src.getUsedValue());
        this.canBeOdValue = cutting(src.getCanBeOdValue());
        this.frozenOdValue = cutting(src.getFrozenOdValue());
        this.useOdValue = cutting(src.getUseOdValue());
        this.fmCdInvalidValue = cutting(src.getFmCdInvalidValue());

        // Null entries in the source sign list are dropped, and each remaining entry is wrapped in
        // a new QTTieLineDetailSign.
        this.qtTieLineDetailSigns.addAll(src.getQtLineDetailSignList().stream()
                .filter(Objects::nonNull).map(QTTieLineDetailSign::new).collect(Collectors.toList()));
    }

    /**
     * Copies field by field into a fresh instance. Dates and BigDecimals are taken as the same
     * object references, while the sign list is rebuilt from each sign's copy(), so changing the
     * copy's list does not change this one. The quantities are assigned directly and are not
     * rounded again.
     */
    public QTTieLineDetail deepCopy() {
        QTTieLineDetail res = new QTTieLineDetail();
        res.id = this.getBid();
        res.genStartDate = this.getGenStartDate();
        res.genEndDate = this.getGenEndDate();
        res.useStartDate = this.getUseStartDate();
        res.useEndDate = this.getUseEndDate();
        res.source = this.getSource();
        res.busstatus = this.getBusstatus();
        res.genValue = this.getGenValue();
        res.ownValue = this.getOwnValue();
        res.ownOdValue = this.getOwnOdValue();
        res.noUseGenValue = this.getNoUseGenValue();
        res.pastValue = this.getPastValue();
        res.carryDownedValue = this.getCarryDownedValue();
        res.settlementValue = this.getSettlementValue();
        res.usableValue = this.getUsableValue();
        res.freezeValue = this.getFreezeValue();
        res.usedValue = this.getUsedValue();
        res.canBeOdValue = this.getCanBeOdValue();
        res.frozenOdValue = this.getFrozenOdValue();
        res.useOdValue = this.getUseOdValue();
        res.fmCdInvalidValue = this.getFmCdInvalidValue();
        res.qtTieLineDetailSigns =this.getQtTieLineDetailSigns().stream()
                .map(QTTieLineDetailSign::copy).collect(Collectors.toList());
        return res;
    }

    /**
     * Rounds to SCALE decimals with HALF_UP, e.g. 0.0000005 becomes 0.000001. Null passes through
     * as null instead of becoming zero.
     */
    private static BigDecimal cutting(BigDecimal obj) {
        if (obj != null) {
            return obj.setScale(SCALE, RoundingMode.HALF_UP);
        }
        return null;
    }

    /**
     * Returns the same id as getId; the QTLineDetail constructor reads the source's id through the
     * getter of the same name.
     */
    public long getBid() {
        return id;
    }

    /**
     * Leaves every quantity at zero, dates and source null, status at the effective label and an
     * empty sign list; deepCopy relies on this before overwriting the fields.
     */
    public QTTieLineDetail() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBusstatus() {
        return busstatus;
    }

    public void setBusstatus(String busstatus) {
        this.busstatus = busstatus;
    }

    public BigDecimal getGenValue() {
        return genValue;
    }

    /**
     * This setter and the quantity setters below it round through cutting before storing, so
     * values set later keep six decimals, and null stays null.
     */
    public void setGenValue(BigDecimal genValue) {
        genValue = cutting(genValue);
        this.genValue = genValue;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        ownValue = cutting(ownValue);
        this.ownValue = ownValue;
    }

    public BigDecimal getOwnOdValue() {
        return ownOdValue;
    }

    public void setOwnOdValue(BigDecimal ownOdValue) {
        ownOdValue = cutting(ownOdValue);
        this.ownOdValue = ownOdValue;
    }

    public BigDecimal getNoUseGenValue() {
        return noUseGenValue;
    }

    public void setNoUseGenValue(BigDecimal noUseGenValue) {
        noUseGenValue = cutting(noUseGenValue);
        this.noUseGenValue = noUseGenValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        pastValue = cutting(pastValue);
        this.pastValue = pastValue;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        carryDownedValue = cutting(carryDownedValue);
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        settlementValue = cutting(settlementValue);
        this.settlementValue = settlementValue;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        usableValue = cutting(usableValue);
        this.usableValue = usableValue;
    }
    
    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        freezeValue = cutting(freezeValue);
        this.freezeValue = freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        usedValue = cutting(usedValue);
        this.usedValue = usedValue;
    }
    
    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        canBeOdValue = cutting(canBeOdValue);
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getFrozenOdValue() {
        return frozenOdValue;
    }

    public void setFrozenOdValue(BigDecimal frozenOdValue) {
        frozenOdValue = cutting(frozenOdValue);
        this.frozenOdValue = frozenOdValue;
    }

    public BigDecimal getUseOdValue() {
        return useOdValue;
    }

    public void setUseOdValue(BigDecimal useOdValue) {
        useOdValue = cutting(useOdValue);
        this.useOdValue = useOdValue;
    }

    public List<QTTieLineDetailSign> getQtTieLineDetailSigns() {
        return qtTieLineDetailSigns;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this line.
     */
    public void setQtTieLineDetailSigns(List<QTTieLineDetailSign> qtTieLineDetailSigns) {
        this.qtTieLineDetailSigns = qtTieLineDetailSigns;
    }

    public BigDecimal getFmCdInvalidValue() {
        return fmCdInvalidValue;
    }

    public void setFmCdInvalidValue(BigDecimal fmCdInvalidValue) {
        this.fmCdInvalidValue = fmCdInvalidValue;
    }

    @Override
    public String toString() {
        return "QTTieLineDetail{" +
                "id=" + id +
                ", genStartDate=" + genStartDate +
                ", genEndDate=" + genEndDate +
                ", useStartDate=" + useStartDate +
                ", useEndDate=" + useEndDate +
                ", source='" + source + '\'' +
                ", busstatus='" + busstatus + '\'' +
                ", genValue=" + genValue +
                ", ownValue=" + ownValue +
                ", ownOdValue=" + ownOdValue +
                ", noUseGenValue=" + noUseGenValue +
                ", pastValue=" + pastValue +
                ", carryDownedValue=" + carryDownedValue +
                ", settlementValue=" + settlementValue +
                ", usableValue=" + usableValue +
                ", freezeValue=" + freezeValue +
                ", usedValue=" + usedValue +
                ", canBeOdValue=" + canBeOdValue +
                ", frozenOdValue=" + frozenOdValue +
                ", useOdValue=" + useOdValue +
                ", qtTieLineDetailSigns=" + qtTieLineDetailSigns +
                '}';
    }
}
