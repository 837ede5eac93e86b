/*
 * Collects the outcome of every operation run for one verify bill: a success flag that starts
 * true, the employee and bill ids, and an ordered list of messages. Adding an error-level message
 * clears success. convert2Result flattens everything into one CoordinationResult with a single
 * space-joined message.
 */
package kd.wtc.wtp.business.newcoordination.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.newcoordination.CoordinationResult;

/**
 * 核定单操作执行结果  包含多个错误信息
 */
public class CoordinationBillResult implements Serializable {

    private long employeeId;

    private boolean success = true;

    private long verifyBillId;

    private List<CoordinationFailMsg> coordinationFailMsgList = new ArrayList<>();


    public static CoordinationBillResult newInstance() {
        return new CoordinationBillResult();
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public void setVerifyBillId(long verifyBillId) {
        this.verifyBillId = verifyBillId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<CoordinationFailMsg> getCoordinationFailMsgList() {
        return coordinationFailMsgList;
    }

    /**
     * A null level counts as error. Any other level, such as warn, is stored without touching
     * success, so success can only go from true to false here.
     */
    public void addErrorMsg(String title, String msg, String level) {
        level = level == null ? "error" : level;
        if ("error".equals(level)) {
            this.success = false;
        }
        getCoordinationFailMsgList().add(new CoordinationFailMsg(title, msg, level));
    }

    public CoordinationResult convert2Result() {
        CoordinationResult coordinationResult = new CoordinationResult();
        String symbol = WTCSymbolMultiLanguageUtil.getColonSymbol();
        coordinationResult.setSuccess(success);
        // Example: messages with title A and text x, then no title and text y, give "A" + symbol +
        // "x y". With no messages, the message is left unset.
        if (WTCCollections.isNotEmpty(coordinationFailMsgList)) {
            coordinationResult.setMessage(coordinationFailMsgList.stream().map(msg -> genMsg(msg, symbol)).collect(Collectors.joining(" ")));
        }
        coordinationResult.setVerifyBillId(verifyBillId);
        return coordinationResult;
    }

    private String genMsg(CoordinationFailMsg failMsg, String symbol) {
        if (failMsg != null) {
            // The title is prefixed only when both the title and the symbol are non-empty. A null
            // entry yields an empty string, which still adds a space in the join.
            if (StringUtils.isNotEmpty(failMsg.getTitle()) && StringUtils.isNotEmpty(symbol)) {
                return failMsg.getTitle() + symbol + failMsg.getMsg();
            }
            return failMsg.getMsg();
        }
        return "";
    }
}
