/*
 * The result of applying one bill entry to the quota pools.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

/**
 * Immutable once built: in QTDeductService.take a success carries a null errCode and resultMsg,
 * while a failure carries NO_DEDUCT_RULE or QUOTA_NOT_ENOUGH with a null retData.
 */
public class SBApplyRes {

    /**
     * 单据分录id
     */
    private final long billId;
    private final boolean success;
    private final String errCode;
    private final String resultMsg;
    /**
     * 分录扣减涉及的额度明细信息
     */
    private final Object retData;

    public SBApplyRes(long billId, boolean success, String errCode, String resultMsg, Object retData) {
        this.billId = billId;
        this.success = success;
        this.errCode = errCode;
        this.resultMsg = resultMsg;
        this.retData = retData;
    }

    public long getBillId() {
        return billId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Typed as Object; take fills it with a List of UsableQuotaInfo, one per detail the entry drew
     * from, so callers must cast it.
     */
    public Object getRetData() {
        return retData;
    }
}
