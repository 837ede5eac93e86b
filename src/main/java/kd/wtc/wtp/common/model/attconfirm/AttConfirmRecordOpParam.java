/*
 * What a confirm or push operation on attendance confirmation records is given: the records (or,
 * for confirm, their ids), the operation and, for push, the message to send.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

public class AttConfirmRecordOpParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AttConfirmRecordModel> attConfirmRecordModelList;
    private List<Long> attConfirmRecordIds;
    private AttConfirmRecordOpEnum op;
    private MsgPushModel msgPushModel;

    public List<AttConfirmRecordModel> getAttConfirmRecordModelList() {
        return attConfirmRecordModelList;
    }

    public void setAttConfirmRecordModelList(List<AttConfirmRecordModel> attConfirmRecordModelList) {
        this.attConfirmRecordModelList = attConfirmRecordModelList;
    }

    public List<Long> getAttConfirmRecordIds() {
        return attConfirmRecordIds;
    }

    public void setAttConfirmRecordIds(List<Long> attConfirmRecordIds) {
        this.attConfirmRecordIds = attConfirmRecordIds;
    }

    public AttConfirmRecordOpEnum getOp() {
        return op;
    }

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public MsgPushModel getMsgPushModel() {
        return msgPushModel;
    }

    public void setMsgPushModel(MsgPushModel msgPushModel) {
        this.msgPushModel = msgPushModel;
    }
}
