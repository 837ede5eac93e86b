/*
 * Exercises attendance confirmation on the records of one seeded file.
 * AttConfirmProxyOpServiceImpl confirms by record id, either by the receiver (COMFIRM) or by proxy
 * (PROXY). AttConfirmPushOpServiceImpl pushes record models, loaded through
 * AttConfirmQueryServiceImpl, as messages. Each result is checked through its counts, in the order
 * total, success, fail, not run, and through its tip messages. Every test starts from a cleared
 * MemoryStore and an empty sent-message list, holding one file whose boid equals its id, its state
 * info and a period in force.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;
import kd.wtc.wtp.common.model.attconfirm.MsgPushModel;

class AttConfirmOpServiceTest {

    /**
     * ME is the current user, so records received by ME are the caller's own; OTHER is any other
     * user id.
     */
    private static final long ME = RequestContext.get().getCurrUserId();
    private static final long OTHER = 20002L;
    /**
     * Every seeded record ends here, and confirming moves the file's lock-to date to this day.
     */
    private static final Date END = date(2030, 1, 31);

    private final HRBaseServiceHelper records = new HRBaseServiceHelper("wtam_attconrecord");
    private long fileBoId;
    private long periodId;

    @BeforeEach
    void seedFileStateAndPeriod() {
        MemoryStore.clear();
        MessageCenterServiceHelper.getSent().clear();
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("textname", "张三");
        file.set("empnumber", "E001");
        file.set("number", "F001");
        // Saved twice: the first save yields the id, which is then stored as boid so the file's
        // business id equals its row id.
        fileBoId = files.save(file).getLong("id");
        file.set("boid", fileBoId);
        files.save(file);
        DynamicObject state = new HRBaseServiceHelper("wtp_attstateinfo").generateEmptyDynamicObject();
        state.set("fileboid", fileBoId);
        new HRBaseServiceHelper("wtp_attstateinfo").save(state);
        // Business status 0 gives a period in force; period("1") later builds one that the confirm
        // refuses as no longer valid.
        periodId = period("0");
    }

    @Test
    void theReceiverConfirmsOwnRecordsAndHrConfirmsByProxy() {
        long mine = record(ME, null);
        long others = record(OTHER, null);
        DynamicObject bill = new HRBaseServiceHelper("wtam_attconfirmbill").generateEmptyDynamicObject();
        bill.set("attconrecord", mine);
        long billId = new HRBaseServiceHelper("wtam_attconfirmbill").save(bill).getLong("id");

        // mine succeeds and others fails, because a receiver may confirm only their own record.
        // That gives 2 total, 1 success, 1 fail, 0 not run.
        AttConfirmRecordOpResult byReceiver = confirm(AttConfirmRecordOpEnum.COMFIRM, mine, others);

        assertEquals(Arrays.asList(2, 1, 1, 0), counts(byReceiver));
        assertEquals("只能确认本人的考勤确认记录。", tip(byReceiver).getMsg());
        assertEquals("张三", tip(byReceiver).getName());
        DynamicObject confirmed = records.loadSingle(mine);
        assertEquals(AttConRecordStatusEnum.CONFIRM.getCode(), confirmed.getString("status"));
        // Confirm mode 1 is the receiver's own confirmation, while mode 2 below is by proxy. The
        // confirmer is the calling user.
        assertEquals("1", confirmed.getString("confirmmode"));
        assertEquals(ME, confirmed.getLong("confirmer"));
        // Confirming locks the file's attendance state up to the record's end date.
        assertEquals(END, AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(fileBoId)).get(0).getLockTo());
        // The confirm bill that points at the record is copied to the history entity, keeping its
        // bill id.
        DynamicObject his = new HRBaseServiceHelper("wtam_attconfirmbillhis").queryOne("billid,isconfirm,attconrecord", new QFilter[0]);
        assertEquals(billId, his.getLong("billid"));
        assertEquals(mine, his.getLong("attconrecord"));

        AttConfirmRecordOpResult byProxy = confirm(AttConfirmRecordOpEnum.PROXY, others);

        assertEquals(Arrays.asList(1, 1, 0, 0), counts(byProxy));
        assertEquals("2", records.loadSingle(others).getString("confirmmode"));
    }

    @Test
    void confirmingIsRefusedForRecordsNotPendingOrWhoseFileOrPeriodNoLongerHolds() {
        // Four refusals: an already confirmed record, a discarded one, one whose period no longer
        // holds, and a revoked one.
        long confirmed = record(ME, AttConRecordStatusEnum.CONFIRM);
        long discarded = record(ME, null);
        records.save(with(records.loadSingle(discarded), "datastatus", AttConfirmDataStatusEnum.DISCARD.getCode()));
        long retired = record(ME, null);
        records.save(with(records.loadSingle(retired), "perattperiod", period("1")));
        long revoked = record(ME, AttConRecordStatusEnum.REVOKE);
        AttConfirmRecordQueryParam query = new AttConfirmRecordQueryParam();
        query.setIds(Collections.singletonList(revoked));
        // The revoked record's model is loaded and then set back to SEND in memory only. The
        // refusal below therefore has to come from the stored status, not from the passed model.
        List<AttConfirmRecordModel> staleModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(query);
        staleModels.get(0).setStatus(AttConRecordStatusEnum.SEND);
        AttConfirmRecordOpParam staleParam = new AttConfirmRecordOpParam();
        staleParam.setAttConfirmRecordModelList(staleModels);
        staleParam.setOp(AttConfirmRecordOpEnum.PROXY);

        AttConfirmRecordOpResult result = confirm(AttConfirmRecordOpEnum.PROXY, confirmed, discarded, retired);

        // All three fail and none is skipped; the tips come back in the order the ids were passed.
        assertEquals(Arrays.asList(3, 0, 3, 0), counts(result));
        assertEquals(Arrays.asList("考勤确认记录已确认，不允许重复确认。", "考勤确认记录已废弃，不允许确认。", "人员考勤期间已失效，不允许确认。"),
                result.getAttConfirmRecordTipsModels().stream().map(AttConfirmRecordTipsModel::getMsg).collect(Collectors.toList()));
        assertEquals("考勤确认记录已撤回，不允许确认。", tip(AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(staleParam)).getMsg());

        // Usable status -1 on the file makes even a fresh record with no status fail.
        new HRBaseServiceHelper("wtp_attfilebase").save(with(new HRBaseServiceHelper("wtp_attfilebase").loadSingle(fileBoId), "usablestatus", "-1"));
        assertEquals("考勤档案已废弃，不允许确认。", tip(confirm(AttConfirmRecordOpEnum.PROXY, record(ME, null))).getMsg());
    }

    @Test
    void aRecordOfAFileAccountedToItsEndIsNotRunAndNoRecordsGiveAnEmptyResult() {
        // Accounting the file up to END, the record's end date, leaves nothing to confirm. The
        // record therefore counts as not run rather than failed.
        AttStateInfoService.getInstance().accountTo(Collections.singletonMap(fileBoId, END));

        AttConfirmRecordOpResult result = confirm(AttConfirmRecordOpEnum.PROXY, record(ME, null));

        assertEquals(Arrays.asList(1, 0, 0, 1), counts(result));
        assertEquals("考勤档案已结账至2030-01-31，无需确认。", tip(result).getMsg());
        // A param with neither ids nor models gives a total of 0 rather than an error, unlike
        // push.
        assertEquals(0, AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(new AttConfirmRecordOpParam()).getTotalCount());
    }

    @Test
    void pushSendsEachPushableRecordToItsReceiver() {
        // A SEND record can be pushed again, while the NOT_CONFIRM record is refused.
        long sent = record(OTHER, AttConRecordStatusEnum.SEND);
        long pending = record(OTHER, AttConRecordStatusEnum.NOT_CONFIRM);
        DynamicObject bill = new HRBaseServiceHelper("wtam_attconfirmbill").generateEmptyDynamicObject();
        bill.set("attconrecord", sent);
        long billId = new HRBaseServiceHelper("wtam_attconfirmbill").save(bill).getLong("id");
        // The receiver's employee with boid 777 feeds the mobile URL. The code rule with prefix
        // PUSH- gives the push record the number PUSH-1.
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").generateEmptyDynamicObject();
        employee.set("user", OTHER);
        employee.set("boid", 777L);
        new HRBaseServiceHelper("hrpi_employee").save(employee);
        DynamicObject rule = new HRBaseServiceHelper("bos_coderule").generateEmptyDynamicObject();
        rule.set("bizobject", "wtam_attconpushrecord");
        rule.set("prefix", "PUSH-");
        new HRBaseServiceHelper("bos_coderule").save(rule);
        // Over mcenter the push is sent at once, giving status 1 and one message. Over sms in the
        // next test, the push record stays at status 0.
        AttConfirmRecordOpParam param = pushParam("mcenter", sent, pending);

        AttConfirmRecordOpResult result = AttConfirmPushOpServiceImpl.getInstance().opAttConfirmRecord(param);

        assertEquals(Arrays.asList(2, 1, 1, 0), counts(result));
        assertEquals("考勤确认记录待确认，不允许推送。", tip(result).getMsg());
        DynamicObject pushRecord = new HRBaseServiceHelper("wtam_attconpushrecord").queryOne(
                "id,name,number,status,attconrecord,receiver,msgid,source", new QFilter[0]);
        assertEquals("张三的考勤确认推送记录", pushRecord.getString("name"));
        assertEquals("PUSH-1", pushRecord.getString("number"));
        assertEquals("1", pushRecord.getString("status"));
        assertEquals(sent, pushRecord.getLong("attconrecord"));
        assertEquals(AttConRecordStatusEnum.SEND.getCode(), records.loadSingle(sent).getString("status"));
        // The record and the push record share the message id, and the message's business data id
        // is the push record id. This ties message, push record and record together.
        assertEquals(pushRecord.getLong("msgid"), records.loadSingle(sent).getLong("msgid"));
        MessageInfo message = MessageCenterServiceHelper.getSent().get(0);
        assertEquals(1, MessageCenterServiceHelper.getSent().size());
        assertEquals(pushRecord.getLong("msgid"), (long) message.getId());
        assertEquals(Collections.singletonList(OTHER), message.getUserIds());
        assertEquals(pushRecord.getLong("id"), (long) message.getBizDataId());
        // The PC URL opens the confirm bill by pkId. The mobile URL names the employee boid,
        // confirm type 1 and the record id.
        assertTrue(message.getContentUrl().contains("pkId=" + billId + "&"), message.getContentUrl());
        assertTrue(message.getMobContentUrl().contains("cache_id_employeeid=777&confirmtype=1&currentrecordid=" + sent), message.getMobContentUrl());
        assertEquals("请确认考勤", message.getMessageContent().getLocaleValue());
    }

    @Test
    void pushRefusesRecordsNotPushableKeepsOtherChannelsToBePushedAndNeedsAMessage() {
        long confirmed = record(OTHER, AttConRecordStatusEnum.CONFIRM);
        long revoked = record(OTHER, AttConRecordStatusEnum.REVOKE);
        long invalid = record(OTHER, null);
        records.save(with(records.loadSingle(invalid), "datastatus", AttConfirmDataStatusEnum.INVALID.getCode()));
        // A record with no status that is neither refused nor listed among the tips; it leaves the
        // single push record that queryOne reads.
        long unsent = record(OTHER, null);

        AttConfirmRecordOpResult result = AttConfirmPushOpServiceImpl.getInstance().opAttConfirmRecord(
                pushParam("sms", confirmed, revoked, invalid, unsent));

        assertEquals(Arrays.asList("考勤确认记录已确认，不允许推送。", "考勤确认记录已撤回，不允许推送。", "考勤确认记录已失效，不允许推送。"),
                result.getAttConfirmRecordTipsModels().stream().map(AttConfirmRecordTipsModel::getMsg).collect(Collectors.toList()));
        assertEquals("0", new HRBaseServiceHelper("wtam_attconpushrecord").queryOne("status", new QFilter[0]).getString("status"));
        // Push without a MsgPushModel or any records throws a KDBizException with a generic system
        // error, rather than returning an empty result.
        KDBizException error = assertThrows(KDBizException.class,
                () -> AttConfirmPushOpServiceImpl.getInstance().opAttConfirmRecord(new AttConfirmRecordOpParam()));
        assertEquals("系统异常，请联系管理员。", error.getMessage());
    }

    /**
     * Builds an effective record of the seeded file, version and period, running from 2030-01-01
     * to END, with confirmlock set. A null status leaves the field empty.
     */
    private long record(long receiver, AttConRecordStatusEnum status) {
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("attfile", fileBoId);
        record.set("attfileversion", fileBoId);
        record.set("perattperiod", periodId);
        record.set("startdate", date(2030, 1, 1));
        record.set("enddate", END);
        record.set("receiver", receiver);
        record.set("type", "1");
        record.set("datastatus", AttConfirmDataStatusEnum.EFFECT.getCode());
        record.set("status", status == null ? null : status.getCode());
        record.set("confirmlock", Boolean.TRUE);
        return records.save(record).getLong("id");
    }

    /**
     * Saves a period of the seeded file with the given business status and returns its id.
     */
    private long period(String businessStatus) {
        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_perattperiod");
        DynamicObject period = periods.generateEmptyDynamicObject();
        period.set("fileboid", fileBoId);
        period.set("businessstatus", businessStatus);
        return periods.save(period).getLong("id");
    }

    private static DynamicObject with(DynamicObject row, String key, Object value) {
        row.set(key, value);
        return row;
    }

    /**
     * The confirm path takes record ids, whereas the push path takes loaded models.
     */
    private static AttConfirmRecordOpResult confirm(AttConfirmRecordOpEnum op, Long... ids) {
        AttConfirmRecordOpParam param = new AttConfirmRecordOpParam();
        param.setAttConfirmRecordIds(Arrays.asList(ids));
        param.setOp(op);
        return AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(param);
    }

    /**
     * Each call saves a new message template numbered ATTCONFIRM. Models are queried with records
     * not in effect included, so invalid ones still reach the push checks, and each model is
     * marked as a manual push.
     */
    private static AttConfirmRecordOpParam pushParam(String channel, Long... ids) {
        DynamicObject template = new HRBaseServiceHelper("msg_template").generateEmptyDynamicObject();
        template.set("msgtype", "message");
        template.set("number", "ATTCONFIRM");
        long templateId = new HRBaseServiceHelper("msg_template").save(template).getLong("id");
        AttConfirmRecordQueryParam query = new AttConfirmRecordQueryParam();
        query.setIds(Arrays.asList(ids));
        query.setQueryNotEffect(true);
        List<AttConfirmRecordModel> models = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(query);
        models.forEach(model -> model.setPushDataSource(AttConRecordDataSourceEnum.MANUAL));
        MsgPushModel msgPushModel = new MsgPushModel();
        msgPushModel.setMsgChannel(channel);
        msgPushModel.setMsgTemplate(String.valueOf(templateId));
        msgPushModel.setMsgContent(new LocaleString("请确认考勤"));
        AttConfirmRecordOpParam param = new AttConfirmRecordOpParam();
        param.setAttConfirmRecordModelList(models);
        param.setMsgPushModel(msgPushModel);
        return param;
    }

    private static List<Integer> counts(AttConfirmRecordOpResult result) {
        return Arrays.asList(result.getTotalCount(), result.getSuccessCount(), result.getFailCount(), result.getNoRunCount());
    }

    private static AttConfirmRecordTipsModel tip(AttConfirmRecordOpResult result) {
        return result.getAttConfirmRecordTipsModels().get(0);
    }
}
