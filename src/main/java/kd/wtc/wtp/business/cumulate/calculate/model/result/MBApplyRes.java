/*
 * The result of applying one bill to the quota pools: one SBApplyRes per bill entry, and the
 * error of the bill once correctFrozenResult has lifted the first failed entry's error onto it,
 * with that entry's id as the cause.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.ArrayList;
import java.util.List;

public class MBApplyRes {

    /**
     * 单据id
     */
    private final long id;
    private String errCode;
    private String errMsg;
    private String causeFrom;
    private final List<SBApplyRes> sbApplyResList = new ArrayList<>(16);

    public MBApplyRes(long id) {
        this.id = id;
    }

    /**
     * A bill without its own error takes the error of its first failed entry, and that entry's id
     * as the cause.
     */
    public void correctFrozenResult() {
        if (errCode != null) {
            return;
        }
        for (SBApplyRes sbApplyRes : sbApplyResList) {
            if (!sbApplyRes.isSuccess()) {
                errCode = sbApplyRes.getErrCode();
                errMsg = sbApplyRes.getResultMsg();
                causeFrom = String.valueOf(sbApplyRes.getBillId());
                return;
            }
        }
    }

    public boolean isAllSuccess() {
        return errCode == null && sbApplyResList.stream().allMatch(SBApplyRes::isSuccess);
    }

    public long getId() {
        return id;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getCauseFrom() {
        return causeFrom;
    }

    public List<SBApplyRes> getSbApplyResList() {
        return sbApplyResList;
    }
}
