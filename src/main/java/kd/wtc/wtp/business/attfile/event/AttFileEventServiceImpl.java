/*
 * Runs archive event logging in two steps that must happen in order. initEventMainModel builds, in
 * memory, one main event per archive id and one sub-event per archive for each enabled sub-event
 * definition. startEventAndSubEvent then saves these to wtp_attfileeventlog and
 * wtp_attfilesubeventlog in a new transaction. Later, updateMainEventStatus and
 * updateSubEventStatus pass finished models to the inherited status writer, each with its own log
 * entity. getClsInstance creates handler objects from a class name through a no-argument
 * constructor.
 */
package kd.wtc.wtp.business.attfile.event;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.event.AttFileAttFileEventMainModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

/**
 * 档案事件服务实现
 */
public class AttFileEventServiceImpl extends AttFileEventAbstractService  {

    private static final Log LOG = LogFactory.getLog(AttFileEventServiceImpl.class);

    /**
     * Returns the bean registered in the application context; it does not create an object here.
     */
    public static AttFileEventServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttFileEventServiceImpl.class);
    }

    /**
     * 初始化主事件和子事件
     *
     * @param entityIdList 传入档案ID
     * @param eventSign    操作标识
     * @param claType      实现类类型
     */
    @Override
    public <T> AttFileEventInitModel<T> initEventMainModel(List<Long> entityIdList, String eventSign, Class<T> claType) {
        AttFileEventInitModel<T> attFileEventInitModel = new AttFileEventInitModel<>();
        // Empty input returns an init model whose setters below were never called, and nothing is
        // queried.
        if (WTCCollections.isEmpty(entityIdList)) {
            return attFileEventInitModel;
        }
        List<AttFileAttFileEventMainModel> mainModelList = Lists.newArrayListWithExpectedSize(entityIdList.size());

        Map<String, AttFileEventInfoModel<T>> eventInfoModelMap = getEventInfoModel(eventSign, claType);
        // If eventSign has no enabled definitions, no events are built. This also covers an empty
        // eventSign.
        if (WTCCollections.isEmpty(eventInfoModelMap)) {
            return attFileEventInitModel;
        }

        Date date = new Date();
        // One pre-generated id per archive, taken by index, so main event i belongs to
        // entityIdList.get(i). Duplicate archive ids in the list still get separate main events.
        long[] genLongIds = ID.genLongIds(entityIdList.size());
        for (int i = 0; i < entityIdList.size(); i++) {
            long genEventId = genLongIds[i];
            Long entityId = entityIdList.get(i);
            AttFileAttFileEventMainModel attFileEventMainModel = new AttFileAttFileEventMainModel();
            attFileEventMainModel.setId(genEventId);
            attFileEventMainModel.setEntityId(entityId);
            attFileEventMainModel.setOperateType(eventSign);
            attFileEventMainModel.setStartTime(date);
            attFileEventMainModel.setEventStatusEnum(EventStatusEnum.TOBE_EXECUTED);
            mainModelList.add(attFileEventMainModel);
        }

        // Exactly archives × definitions ids are needed. With 3 archives and 2 definitions, 6 ids
        // are generated, and j runs from 0 to 5 across both loops without resetting for each
        // definition.
        long[] subEventIds = ID.genLongIds(entityIdList.size() * eventInfoModelMap.size());
        int j = 0;
        // Keyed by sub-event type, with one list per definition in main-event order.
        Map<String, List<AttFileEventSubModel>> subModelMap = Maps.newHashMapWithExpectedSize(eventInfoModelMap.size());

        for (AttFileEventInfoModel<T> attFileEventInfoModel : eventInfoModelMap.values()) {
            List<AttFileEventSubModel> subModelList = Lists.newArrayListWithExpectedSize(entityIdList.size());
            for (AttFileAttFileEventMainModel attFileEventMainModel : mainModelList) {
                AttFileEventSubModel eventCoordinationSubModel = new AttFileEventSubModel();
                // Links the sub-event to its main event's generated id and copies its archive id.
                // The same init timestamp becomes the start time of both.
                eventCoordinationSubModel.setEventId(attFileEventMainModel.getId());
                eventCoordinationSubModel.setStartTime(date);
                eventCoordinationSubModel.setEntityId(attFileEventMainModel.getEntityId());
                eventCoordinationSubModel.setEventStatusEnum(EventStatusEnum.TOBE_EXECUTED);
                eventCoordinationSubModel.setEventInfoId(attFileEventInfoModel.getId());
                eventCoordinationSubModel.setId(subEventIds[j]);
                j++;
                subModelList.add(eventCoordinationSubModel);
            }
            subModelMap.put(attFileEventInfoModel.getSubEventType(), subModelList);
        }
        attFileEventInitModel.setMainModelList(mainModelList);
        attFileEventInitModel.setSubModelMap(subModelMap);
        attFileEventInitModel.setEventInfoModelMap(eventInfoModelMap);
        return attFileEventInitModel;
    }

    /**
     * 将主事件和子事件入库
     *
     * @param attFileEventInitModel 待保存的主/子事件
     */
    @Override
    public <T> void startEventAndSubEvent(AttFileEventInitModel<T> attFileEventInitModel) {
        HRBaseServiceHelper mainHelper = new HRBaseServiceHelper("wtp_attfileeventlog");
        HRBaseServiceHelper subHelper = new HRBaseServiceHelper("wtp_attfilesubeventlog");
        List<AttFileAttFileEventMainModel> mainModelList = attFileEventInitModel.getMainModelList();
        Map<String, List<AttFileEventSubModel>> subModelMap = attFileEventInitModel.getSubModelMap();
        // Returns without saving only when the main list and the sub map are both empty.
        if (CollectionUtils.isEmpty(mainModelList) && MapUtils.isEmpty(subModelMap)) {
            return;
        }

        Long currUserId = RequestContext.get().getCurrUserId();
        // One random batch number, with the UUID dashes removed, marks every main event saved by
        // this call.
        String batchnumber = UUID.randomUUID().toString().replace("-", "");
        // Shared by createtime and modifytime on all rows, while starttime keeps the time set at
        // init.
        Date date = new Date();
        List<DynamicObject> mainList = Lists.newArrayListWithExpectedSize(mainModelList.size());
        for (AttFileAttFileEventMainModel mainModel : mainModelList) {
            DynamicObject dy = mainHelper.generateEmptyDynamicObject();
            Long entityId = mainModel.getEntityId();
            dy.set("attfile", entityId);
            dy.set("operatetype", mainModel.getOperateType());
            dy.set("starttime", mainModel.getStartTime());
            dy.set("endtime", mainModel.getEndTime());
            EventStatusEnum eventStatusEnum = mainModel.getEventStatusEnum();

            // Status stays unset on the row when the model has none.
            if (null != eventStatusEnum) {
                dy.set("status", eventStatusEnum.getCode());
            }
            // The id from init is set explicitly so that sub-event rows saved below can point to
            // it through their event field.
            dy.set("id", mainModel.getId());
            dy.set("createtime", date);
            dy.set("modifytime", date);
            dy.set("creator", currUserId);
            dy.set("modifier", currUserId);
            dy.set("batchnumber", batchnumber);
            mainList.add(dy);
        }

        // The capacity is only a hint; the list grows to archives × definitions entries.
        List<DynamicObject> subList = Lists.newArrayListWithExpectedSize(mainModelList.size());
        for (Map.Entry<String, List<AttFileEventSubModel>> entry : subModelMap.entrySet()) {
            List<AttFileEventSubModel> subModelList = entry.getValue();
            for (AttFileEventSubModel subModel : subModelList) {
                DynamicObject subDy = subHelper.generateEmptyDynamicObject();
                // Sub rows store only the main event id and the definition id. The archive id held
                // on the model is not written.
                subDy.set("event", subModel.getEventId());
                subDy.set("eventinfo", subModel.getEventInfoId());
                subDy.set("starttime", subModel.getStartTime());
                subDy.set("endtime", subModel.getEndTime());

                EventStatusEnum eventStatusEnum = subModel.getEventStatusEnum();
                if (null != eventStatusEnum) {
                    subDy.set("status", eventStatusEnum.getCode());
                }
                subDy.set("id", subModel.getId());
                subDy.set("createtime", date);
                subDy.set("modifytime", date);
                subDy.set("creator", currUserId);
                subDy.set("modifier", currUserId);
                subList.add(subDy);
            }
        }
        // Both saves run in a new transaction, separate from any transaction the caller holds. Any
        // exception marks it for rollback and is rethrown, so main and sub rows are saved together
        // or not at all.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                mainHelper.save(mainList.toArray(new DynamicObject[0]));
                subHelper.save(subList.toArray(new DynamicObject[0]));
            } catch (Exception exp) {
                txHandle.markRollback();
                throw exp;
            }
        }
    }

    /**
     * 通过全路径获取实现类
     *
     * @param claType   待转换类型
     * @param className 全路径名称
     * @return 实现类实例
     */
    @Override
    public <T> T getClsInstance(Class<T> claType, String className) {
        try {
            // The cast is unchecked, so nothing here confirms that the class matches claType.
            Class<T> aClass = (Class<T>) Class.forName(className);
            // Needs a declared no-argument constructor. A missing class, a missing constructor or
            // a constructor that throws all end in the catch.
            Constructor<T> constructor = aClass.getDeclaredConstructor();
            return constructor.newInstance();

        } catch (Exception exception) {
            // Logs the class name and the cause, then throws a business exception with the
            // fileDiscardFail message, whatever operation was running.
            LOG.info("EventCoordinationAbstractService.getClsInstance.className {}", className);
            LOG.error("EventCoordinationAbstractService.getClsInstance err", exception);
            throw new KDBizException(AttFileKDString.fileDiscardFail());
        }
    }

    /**
     * 批量更新子事件
     *
     * @param subModelList 待更新list
     */
    @Override
    public void updateSubEventStatus(List<AttFileEventSubModel> subModelList) {
        // Hands the list to the shared writer with the sub-event log entity; only SUCCESS and FAIL
        // models change their rows.
        updateEventStatus(subModelList, "wtp_attfilesubeventlog");
    }

    /**
     * 批量更新主事件
     *
     * @param mainModelList 待更新list
     */
    @Override
    public void updateMainEventStatus(List<AttFileAttFileEventMainModel> mainModelList) {
        // Same shared writer, run against the main event log entity.
        updateEventStatus(mainModelList, "wtp_attfileeventlog");
    }
}
