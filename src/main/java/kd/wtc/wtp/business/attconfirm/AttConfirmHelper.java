/*
 * Tells the receivers of attendance confirmation records that their records were invalidated:
 * each record's receiver gets a message (wtp_attconfirmmsg row: record, receiver, content).
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttConfirmHelper {

    private static final AttConfirmHelper INSTANCE = new AttConfirmHelper();

    public static AttConfirmHelper getInstance() {
        return INSTANCE;
    }

    public void sendMessageWhenAttConRecordInvalidity(List<Long> recordIds, Object sender) {
        HRBaseServiceHelper messages = new HRBaseServiceHelper("wtp_attconfirmmsg");
        for (DynamicObject record : new HRBaseServiceHelper("wtp_attconfirmrecord").queryOriginalArray("id,receiver",
                new QFilter("id", "in", recordIds).toArray())) {
            DynamicObject message = messages.generateEmptyDynamicObject();
            message.set("record", record.getLong("id"));
            message.set("receiver", record.getLong("receiver"));
            message.set("content", ResManager.loadKDString("考勤档案已变更，您的考勤确认记录已失效。",
                    "AttConfirmHelper_0", "wtc-wtp-business"));
            messages.save(message);
        }
    }
}
