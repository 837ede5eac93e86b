/*
 * Writes attendance confirmation records: the operations' changes to the records
 * (wtam_attconrecord), and the history copies of their confirmation bills (wtam_attconfirmbill to
 * wtam_attconfirmbillhis). The writes join the caller's transaction. The receivers of invalidated
 * records are told through the message centre.
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;

/**
 * 考勤事项确认记录写入
 */
public class AttConfirmHelper {

    /**
     * The three helpers are built once per class load and shared by every call; the record helper
     * serves both the status update and the message lookup.
     */
    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("wtam_attconrecord");
    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("wtam_attconfirmbill");
    private static final HRBaseServiceHelper BILL_HIS_HELPER = new HRBaseServiceHelper("wtam_attconfirmbillhis");

    /**
     * Callers should take the instance from the application context through this method rather
     * than construct one, so they get whatever bean the context holds.
     */
    public static AttConfirmHelper getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmHelper.class);
    }

    /**
     * 更新考勤事项确认记录：状态、确认人、确认时间、确认方式、消息id
     */
    public void updateAttConfirmRecordData(List<AttConfirmRecordModel> recordModels) {
        // An empty or absent list returns at once, so no load or save is issued.
        if (WTCCollections.isEmpty(recordModels)) {
            return;
        }
        // Keys the models by record id; if two models carry the same id, the first one wins and
        // the later one is dropped.
        Map<Long, AttConfirmRecordModel> modelMap = recordModels.stream()
                .collect(Collectors.toMap(AttConfirmRecordModel::getId, Function.identity(), (a, b) -> a));
        // Loads the full stored records for those ids; an id with no stored record yields nothing,
        // and that model is silently skipped.
        DynamicObject[] records = RECORD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", modelMap.keySet())});
        for (DynamicObject record : records) {
            // This lookup always finds a model, because every loaded record was selected by an id
            // taken from this map's key set.
            AttConfirmRecordModel model = modelMap.get(record.getLong("id"));
            // A null status or confirm mode on the model clears the stored code instead of keeping
            // the old value; the confirmer, time and message id are likewise overwritten even when
            // null.
            record.set("status", model.getStatus() == null ? null : model.getStatus().getCode());
            record.set("confirmer", model.getConFirmer());
            record.set("confirmtime", model.getConfirmTime());
            record.set("confirmmode", model.getConfirmMode() == null ? null : model.getConfirmMode().getCode());
            record.set("msgid", model.getMsgId());
        }
        // All changed records go out in a single save.
        RECORD_HELPER.save(records);
    }

    /**
     * 复制考勤事项确认单到历史表：每张单据一份副本，记下原单据id及是否确认时生成
     */
    public void genAttConfirmBillHisData(List<AttConfirmRecordModel> recordModels, boolean isConfirm) {
        if (WTCCollections.isEmpty(recordModels)) {
            return;
        }
        List<Long> recordIds = recordModels.stream().map(AttConfirmRecordModel::getId).collect(Collectors.toList());
        // The bills are matched on their attconrecord reference, so one record may bring several
        // bills and a record with no bill adds none.
        DynamicObject[] bills = BILL_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("attconrecord", "in", recordIds)});
        // With no bills there is nothing to copy, so the save is skipped.
        if (bills.length == 0) {
            return;
        }
        DynamicObject[] hisBills = new DynamicObject[bills.length];
        for (int i = 0; i < bills.length; i++) {
            DynamicObject hisBill = BILL_HIS_HELPER.generateEmptyDynamicObject();
            // Each history row starts empty and takes the bill's fields, one history row per bill
            // in the same order.
            HRDynamicObjectUtils.copy(bills[i], hisBill, false);
            // The copy keeps the source bill's id in billid, which ties the history row back to
            // its bill.
            hisBill.set("billid", bills[i].getLong("id"));
            hisBill.set("isconfirm", isConfirm);
            hisBills[i] = hisBill;
        }
        // All history rows are written in one save.
        BILL_HIS_HELPER.save(hisBills);
    }

    /**
     * 考勤事项确认记录失效后通知接收人：每条记录一条消息，发给其接收人
     */
    public void sendMessageWhenAttConRecordInvalidity(List<Long> recordIds, Long senderId) {
        if (WTCCollections.isEmpty(recordIds)) {
            return;
        }
        // Only the id and receiver are read; ids with no stored record are dropped, so fewer
        // messages than ids can result.
        DynamicObject[] records = RECORD_HELPER.queryOriginalArray("id,receiver",
                new QFilter[]{new QFilter("id", "in", recordIds)});
        // Message ids are drawn in one batch sized to the records actually found, and msgIds[i]
        // pairs with records[i].
        long[] msgIds = DB.genGlobalLongIds(records.length);
        List<MessageInfo> messages = Lists.newArrayListWithExpectedSize(records.length);
        for (int i = 0; i < records.length; i++) {
            MessageInfo message = new MessageInfo();
            message.setId(msgIds[i]);
            // Each message has exactly one recipient, the record's receiver; for example three
            // records give three messages, even when they share a receiver.
            message.setUserIds(Collections.singletonList(records[i].getLong("receiver")));
            message.setSenderId(senderId);
            message.setEntityNumber("wtam_attconrecord");
            message.setBizDataId(records[i].getLong("id"));
            LocaleString title = new LocaleString();
            // Title and content are the same localized texts for every record; only the recipient
            // and bizDataId differ.
            title.setLocaleValue(AttConfirmKDString.getMessageTitle());
            message.setMessageTitle(title);
            LocaleString content = new LocaleString();
            content.setLocaleValue(AttConfirmKDString.getAttConRecordInvalidMsg());
            message.setMessageContent(content);
            messages.add(message);
        }
        // All messages go to the message centre in a single batch call.
        MessageCenterServiceHelper.batchSendMessages(messages);
    }
}
