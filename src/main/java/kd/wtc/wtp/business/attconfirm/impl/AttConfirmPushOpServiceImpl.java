/*
 * Pushes attendance confirmation records to their receivers as messages. The caller's record
 * models are first checked and each is marked as passing or failing with a tip. For every passing
 * record, a push record is built and given a number, and a message pointing to the PC and mobile
 * confirmation pages is prepared. Push records, record status updates and messages are then
 * written in one transaction. The per-record op status, message id and status set on the shared
 * models during these steps feed the counts and tips of the returned result.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.MessageUrlBuilderUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordPushStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;
import kd.wtc.wtp.common.model.attconfirm.MsgPushModel;

/**
 * 考勤确认一键推送/推送操作实现
 */
public class AttConfirmPushOpServiceImpl implements IAttConfirmOpService {

    private final static Log LOG = LogFactory.getLog(AttConfirmPushOpServiceImpl.class);

    /**
     * Returns the bean registered in the application context rather than a new instance, so
     * callers share whatever the container manages.
     */
    public static AttConfirmPushOpServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmPushOpServiceImpl.class);
    }

    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        MsgPushModel msgPushModel = attConfirmRecordOpParam.getMsgPushModel();
        // A missing push model stops everything before any record is touched, with the generic
        // system error tip instead of a per-record message.
        if (msgPushModel == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("msgTemplate is null.");
            }
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        }
        StopWatch stopWatch = StopWatch.createStarted();
        // 校验确认单数据准确性、及状态
        pushDataStatusAndStatusValidate(attConfirmRecordOpParam);
        //保存推送记录，生成推送后处理消息，失败则抛出异常，成功则需更新下数据状态
        saveAttConfirmPushRecord(attConfirmRecordOpParam);
        stopWatch.stop();
        if (LOG.isInfoEnabled()) {
            LOG.info(" AttConfirmPushOpServiceImpl opAttConfirmRecord cost: {} ", stopWatch.getTime());
        }
        // 生成结果
        AttConfirmRecordOpResult result = new AttConfirmRecordOpResult();
        List<AttConfirmRecordModel> recordModels = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        // 记录为空则直接返回结果
        if (WTCCollections.isEmpty(recordModels)) {
            return result;
        }
        result.setTotalCount(recordModels.size());
        // Validation leaves every record TRUE or FALSE, so success is total minus failures; for
        // example 5 records with 2 discarded give fail 2 and success 3, with no records counted as
        // not run.
        List<AttConfirmRecordModel> failedConfirmRecordModels = recordModels.stream()
            .filter(recordModel -> Boolean.FALSE.equals(recordModel.getOpStatus()))
            .collect(Collectors.toList());
        result.setFailCount(failedConfirmRecordModels.size());
        result.setSuccessCount(recordModels.size() - failedConfirmRecordModels.size());
        result.setNoRunCount(0);
        result.setUnit(AttConfirmKDString.getOpResultUnitAttConfirmRecord());
        result.setName(AttConfirmKDString.getAttConfirmRecordText());
        // Only failed records produce tips, each carrying the message set during validation so the
        // user sees why that person's record was not pushed.
        List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels = failedConfirmRecordModels.stream().map(
            recordModel -> new AttConfirmRecordTipsModel(recordModel.getName(), recordModel.getPersonNum(),
                recordModel.getStartDate(), recordModel.getEndDate(), recordModel.getMsg(),
                recordModel.getFileNumber())).collect(Collectors.toList());
        result.setAttConfirmRecordTipsModels(attConfirmRecordTipsModels);
        result.setOp(AttConfirmRecordOpEnum.PUSH);
        result.setSourceType("2");
        return result;
    }

    /**
     * 校验数据状态并设置对应状态
     * @param attConfirmRecordOpParam 考勤确认单操作实体
     */
    private void pushDataStatusAndStatusValidate(final AttConfirmRecordOpParam attConfirmRecordOpParam) {
        // Every record starts as successful and is flipped to failed only by the rules below.
        // Records with any other data status, or effective records in any status not listed, stay
        // pushable.
        List<AttConfirmRecordModel> recordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        // 运行默认成功
        recordModelList.forEach(recordModel -> recordModel.setOpStatus(Boolean.TRUE));
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if (AttConfirmDataStatusEnum.DISCARD == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByDiscardTips());
            } else if (AttConfirmDataStatusEnum.INVALID == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByInvalidTips());
            } else if (AttConfirmDataStatusEnum.EFFECT == recordModel.getDataStatus()) {
                // 待确认、已撤回、已确认的记录不允许推送
                if (AttConRecordStatusEnum.NOT_CONFIRM == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByNotConfirmTips());
                } else if (AttConRecordStatusEnum.REVOKE == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByRevokedTips());
                } else if (AttConRecordStatusEnum.CONFIRM == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByConfirmedTips());
                }
            }
        }
    }

    /**
     * 校验失败设置操作状态及提示信息
     * @param recordModel 操作数据
     * @param attConfirmRevokedTips 提示信息
     */
    private void setFailedOpStatusAndMsg(AttConfirmRecordModel recordModel, String attConfirmRevokedTips) {
        // Marks the record failed so later steps skip it, and stores the tip that later appears in
        // the result's failure list.
        recordModel.setOpStatus(Boolean.FALSE);
        recordModel.setMsg(attConfirmRevokedTips);
    }

    /**
     * 保存考勤确认推送单、生成系统消息、成功则更新推送记录状态
     * @param attConfirmRecordOpParam 考勤确认单执行操作参数类
     */
    private void saveAttConfirmPushRecord(final AttConfirmRecordOpParam attConfirmRecordOpParam) {
        List<AttConfirmRecordModel> attConfirmRecordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        List<AttConfirmRecordModel> updateRecordModelList = new ArrayList<>(10);
        // 考勤文件版本获取
        List<Object> fileVersionIds =
            attConfirmRecordModelList.stream()
                .map(AttConfirmRecordModel::getAttFileVersion)
                .collect(Collectors.toList());
        // The file versions of all records, including failed ones, are fetched in one query.
        // Duplicate ids keep the first object, so the map never throws on repeats.
        List<DynamicObject> attFileVersionDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null,fileVersionIds);
        Map<Long, DynamicObject> map = attFileVersionDys.stream()
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (a, b) -> a));
        // Two id arrays are sized to the whole list and read by the same index. longIds becomes
        // the message id and pkIds the push record's primary key, so ids at failed positions
        // simply go unused.
        long[] longIds = DB.genGlobalLongIds(attConfirmRecordModelList.size());
        long[] pkIds = DB.genGlobalLongIds(attConfirmRecordModelList.size());
        String msgChannel = attConfirmRecordOpParam.getMsgPushModel().getMsgChannel();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconpushrecord");
        DynamicObjectCollection pushRecordDys = new DynamicObjectCollection();
        for (int i = 0; i < attConfirmRecordModelList.size(); i++) {
            AttConfirmRecordModel recordModel = attConfirmRecordModelList.get(i);
            // 只有成功的才进行推送记录生成
            if (Boolean.TRUE.equals(recordModel.getOpStatus())) {
                // The message id is stored on the model because the message builder later reads it
                // back as the MessageInfo id, linking the push record's msgid to the sent message.
                recordModel.setMsgId(longIds[i]);
                DynamicObject pushRecordDy = helper.generateEmptyDynamicObject();
                String name = String.format(AttConfirmKDString.getAttConfirmPushRecordTitle(), recordModel.getName());
                pushRecordDy.set("id", pkIds[i]);
                pushRecordDy.set("name", name);
                // The number starts empty and is filled by the code rule service after the loop.
                pushRecordDy.set("number", "");
                pushRecordDy.set("attconrecord", recordModel.getId());
                pushRecordDy.set("attfile", recordModel.getAttFile());
                pushRecordDy.set("attfileversion", map.get(recordModel.getAttFileVersion()));
                pushRecordDy.set("perattperiod", recordModel.getPerAttPeriod());
                pushRecordDy.set("sendtime", new Date());
                pushRecordDy.set("sender", RequestContext.get().getCurrUserId());
                pushRecordDy.set("msgtemplate", attConfirmRecordOpParam.getMsgPushModel().getMsgTemplate());
                pushRecordDy.set("msgid", recordModel.getMsgId());
                pushRecordDy.set("creator", UserServiceHelper.getCurrentUserId());
                pushRecordDy.set("receiver", recordModel.getReceiver());
                AttConRecordDataSourceEnum pushDataSource = recordModel.getPushDataSource();
                if (null != pushDataSource) {
                    pushRecordDy.set("source", pushDataSource.getCode());
                }
                pushRecordDy.set("pushrule", recordModel.getPushRuleId());
                // The system message channel is recorded as already successful; every other
                // channel is stored as waiting to be pushed.
                if (HRStringUtils.equals("mcenter", msgChannel)) {
                    // 系统消息直接设置为成功，其他渠道为待推送
                    pushRecordDy.set("status", AttConRecordPushStatusEnum.SUCCESS.getCode());
                } else {
                    pushRecordDy.set("status", AttConRecordPushStatusEnum.TOBEPUSHED.getCode());
                }
                pushRecordDys.add(pushRecordDy);
                // Only passing records are collected for the database update. Their status is
                // switched to sent in memory here, before the transaction, so
                // updateAttConfirmRecordData writes the new status.
                updateRecordModelList.add(recordModel);
                recordModel.setStatus(AttConRecordStatusEnum.SEND);
            }
        }
        StopWatch stopWatch = StopWatch.createStarted();
        // Numbers are assigned in one batch call for all push records after the loop, not one by
        // one inside it.
        CodeRuleServiceHelper.injectNumbers("wtam_attconpushrecord", pushRecordDys);
        stopWatch.stop();
        if (LOG.isInfoEnabled()) {
            LOG.info(" AttConfirmPushOpServiceImpl CodeRuleServiceHelper#injectNumbers cost: {} ", stopWatch.getTime());
        }
        // Maps each confirmation record id to its new push record id. The message builder uses
        // this as the business data id, so it must be built after the loop has given every push
        // record its id.
        Map<Long, Long> recordId2PushRecordIdMap = pushRecordDys.stream()
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attconrecord"),
                        dy -> dy.getLong("id"), (a, b) -> a));
        List<MessageInfo> toSendMessageList = getToSendMessage(attConfirmRecordOpParam, recordId2PushRecordIdMap);
        // 在同一事务中保存推送记录、更新确认记录并发送消息
        TXHandle txHandle = TX.required();
        try {
            // 保存推送的单据
            if (WTCCollections.isNotEmpty(pushRecordDys)) {
                helper.save(pushRecordDys);
            }
            //更新推送数据
            if (WTCCollections.isNotEmpty(updateRecordModelList)) {
                // Skipped when every record failed validation, so no status is written for
                // rejected records.
                AttConfirmHelper.getInstance().updateAttConfirmRecordData(updateRecordModelList);
            }
            // 发送消息
            if (WTCCollections.isNotEmpty(toSendMessageList)) {
                MessageCenterServiceHelper.batchSendMessages(toSendMessageList);
            }
        } catch (Exception ex) {
            // Besides the rollback, messages already handed to the message center are retracted by
            // their ids, because sending is not undone by the database rollback. The generic error
            // is then rethrown, and the handle is closed in every case.
            txHandle.markRollback();
            LOG.warn("AttConfirmPushOpServiceImpl error :", ex);
            // 失败时回撤待发送的消息
            toSendMessageList.stream()
                .map(MessageInfo::getId)
                .forEach(MessageCenterServiceHelper::retractMessage);
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        } finally {
            txHandle.close();
        }
    }

    /**
     * 获取待发送的信息
     * @param attConfirmRecordOpParam 考勤确认单执行操作参数类
     * @param confirmPushRecordMap 确认记录ID与推送记录ID的映射
     * @return 待发送的信息
     */
    private List<MessageInfo> getToSendMessage(final AttConfirmRecordOpParam attConfirmRecordOpParam, Map<Long, Long> confirmPushRecordMap) {
        // Builds one message per passing record, reading the message ids set during saving. It
        // must therefore run after the push record loop.
        List<AttConfirmRecordModel> attConfirmRecordModelList=attConfirmRecordOpParam.getAttConfirmRecordModelList();
        // 查询消息模板
        HRBaseServiceHelper msgTemplateHelper = new HRBaseServiceHelper("msg_template");
        // The template id from the push model is parsed with Long.valueOf, so it must be numeric
        // text or a NumberFormatException is thrown. The template's type and number are copied
        // onto every message.
        DynamicObject msgTemplateDy = msgTemplateHelper.queryOne(
                Long.valueOf(attConfirmRecordOpParam.getMsgPushModel().getMsgTemplate()));
        List<Long> confirmRecordIds = attConfirmRecordModelList.stream().map(AttConfirmRecordModel::getId)
                .collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconfirmbill");
        // Confirmation bills are loaded for all record ids in one query and keyed by record id,
        // keeping the first bill if several share a record. The bill id becomes the pkId in the PC
        // link.
        DynamicObject[] attConfirmBillDys = helper.queryOriginalArray("id, attconrecord",
                new QFilter[]{new QFilter("attconrecord", "in", confirmRecordIds)});
        Map<Long, Long> map = Arrays.stream(attConfirmBillDys)
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attconrecord"),
                        dy -> dy.getLong("id"), (a, b) -> a));
        // 消息主体
        ILocaleString attConfirmPushDayMsg = attConfirmRecordOpParam.getMsgPushModel().getMsgContent();
        // 获取消息渠道
        String msgChannel = attConfirmRecordOpParam.getMsgPushModel().getMsgChannel();
        // Receivers are collected into a set so repeated receivers are queried once. The resulting
        // map, keyed by receiver, supplies the id passed as employee id to both URL builders.
        Set<Long> userIds = attConfirmRecordModelList.stream().map(AttConfirmRecordModel::getReceiver)
                .collect(Collectors.toSet());
        Map<Long, Long> userIdToEmployeeIdMap = WTCEmployeeQuerySupport.queryEmployeeBoIdMapByUserIds(userIds);
        // 构造发送消息
        List<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(attConfirmRecordModelList.size());
        for (AttConfirmRecordModel recordModel : attConfirmRecordModelList) {
            // 不成功的直接跳过即可
            if (Boolean.FALSE.equals(recordModel.getOpStatus())) {
                continue;
            }
            MessageInfo message = new MessageInfo();
            message.setId(recordModel.getMsgId());
            // Each message goes to the single receiver of its own record, so one push creates as
            // many messages as there are passing records.
            message.setUserIds(Collections.singletonList(recordModel.getReceiver()));
            // 发送人
            message.setSenderId(RequestContext.get().getCurrUserId());
            // 设置消息类型(消息提醒或待办提醒)
            message.setType(msgTemplateDy.getString("msgtype"));
            message.setEntityNumber("wtam_attconpushrecord");
            message.setNestBillno("wtam_attconpushrecord");
            // The business data id is the push record's id, tying the message to the push record
            // entity named just above.
            message.setBizDataId(confirmPushRecordMap.get(recordModel.getId()));
            message.setContentUrl(
                    buildAttConfirmPushUrl(recordModel, map.get(recordModel.getId()), userIdToEmployeeIdMap.get(recordModel.getReceiver())));
            message.setMobContentUrl(buildMobAttConfirmPushUrl(recordModel, userIdToEmployeeIdMap.get(recordModel.getReceiver())));
            message.setNotifyType(msgChannel);
            LocaleString messageTitle = new LocaleString();
            messageTitle.setLocaleValue(AttConfirmKDString.getMessageTitle());
            message.setMessageTitle(messageTitle);
            LocaleString messageTag = new LocaleString();
            messageTag.setLocaleValue(AttConfirmKDString.getMessageTag());
            message.setMessageTag(messageTag);
            message.setTemplateNumber(msgTemplateDy.getString("number"));
            // Every message shares the same content object taken from the push model; title and
            // tag come from fixed localized texts.
            message.setMessageContent(attConfirmPushDayMsg);
            messageInfoList.add(message);
        }
        return messageInfoList;

    }


    /**
     * Builds the PC link that opens the confirmation list form as a modal. The same bill id goes
     * into both pkId and testId. The employee parameter is added only when the receiver lookup
     * found one.
     */
    private static String buildAttConfirmPushUrl(AttConfirmRecordModel recordModel, Long confirmBillId, Long employeeId) {
        Map<String, String> params = new HashMap<>(16);
        // 考勤确认PC页面的编号
        params.put("formId", "wtss_attconfirmlistpc");
        // 页面类型
        params.put("type", "base");
        // 弹窗打开
        params.put("openStyle", "modal");
        // 记录
        params.put("pkId",String.valueOf(confirmBillId));
        params.put("testId", String.valueOf(confirmBillId));
        // 记录所属考勤档案
        params.put("cache_attfile_boid", String.valueOf(recordModel.getAttFile()));
        if (employeeId != null) {
            params.put("cache_id_employeeid", String.valueOf(employeeId));
        }
        // The record's type must be set, since its code is read without a null check; the same
        // holds in the mobile builder.
        params.put("confirmtype", recordModel.getType().getCode());
        params.put("currentrecordid", String.valueOf(recordModel.getId()));
        // 表示来源，主要用于区分消息的来源
        params.put("source","msgcenter");
        return MessageUrlBuilderUtils.getUrl(params, false);
    }

    /**
     * Builds the mobile link with the mobile list form and a separate source value. Unlike the PC
     * link, it carries no bill id, page type or open style, and it passes true instead of false to
     * the URL utility.
     */
    private static String buildMobAttConfirmPushUrl(AttConfirmRecordModel recordModel, Long employeeId) {
        Map<String, String> params = new HashMap<>(16);
        params.put("form", "wtss_attconfirmlist");
        // 记录所属考勤档案
        params.put("cache_attfile_boid", String.valueOf(recordModel.getAttFile()));
        if (employeeId != null) {
            params.put("cache_id_employeeid", String.valueOf(employeeId));
        }
        params.put("confirmtype", recordModel.getType().getCode());
        params.put("currentrecordid", String.valueOf(recordModel.getId()));
        params.put("source","moburl");
        return MessageUrlBuilderUtils.getUrl(params, true);
    }
}
