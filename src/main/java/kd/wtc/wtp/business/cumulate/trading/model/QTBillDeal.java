/*
 * The deal a bill made with the quota pools of one person: its state and its entry deals.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A plain bean with no checks, so any field may stay at its default: zero for the long ids, null
 * for the texts, the apply time and the entry deal list.
 */
public class QTBillDeal implements Serializable {

    private long id;
    private long srcID;
    private long srcPID;
    private long chainID;
    private String batchNum;
    private long attFileBoId;
    private long parentBillId;
    private long billId;
    private String billNumber;
    private String dealOperate;
    /**
     * Holds a dealstate code from DealStatus: "A" frozen, "B" used, "C" and "D" the same two
     * states locked by a change bill. DealStatus.isFrozen is true for "A" and "C". For an unknown
     * or null code, DealStatus.get gives null and isFrozen gives false.
     */
    private String dealState;
    private Date applyTime;
    /**
     * Each element is a QTBillEntryDeal, which in turn lists the QTBillEntryDealDetail parts taken
     * from single quota line details.
     */
    private List<QTBillEntryDeal> entryDealList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSrcID() {
        return srcID;
    }

    public void setSrcID(long srcID) {
        this.srcID = srcID;
    }

    public long getSrcPID() {
        return srcPID;
    }

    public void setSrcPID(long srcPID) {
        this.srcPID = srcPID;
    }

    public long getChainID() {
        return chainID;
    }

    public void setChainID(long chainID) {
        this.chainID = chainID;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getDealOperate() {
        return dealOperate;
    }

    public void setDealOperate(String dealOperate) {
        this.dealOperate = dealOperate;
    }

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    /**
     * Returns the stored list itself, so changes made through it change this deal.
     */
    public List<QTBillEntryDeal> getEntryDealList() {
        return entryDealList;
    }

    /**
     * Stores the given list without copying it, so the caller and this deal share one list from
     * here on.
     */
    public void setEntryDealList(List<QTBillEntryDeal> entryDealList) {
        this.entryDealList = entryDealList;
    }
}
