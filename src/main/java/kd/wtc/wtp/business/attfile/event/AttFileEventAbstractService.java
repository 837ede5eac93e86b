/*
 * Provides the shared steps of archive event coordination: reading the sub-event definitions
 * configured for an operation, and writing final statuses back to event log rows.
 * getEventInfoModel queries wtp_attfileeventinfo by operatetype and keeps enabled rows keyed by
 * sub-event type. For system-preset rows it also creates an instance of the configured class
 * through AttFileEventServiceImpl. updateEventStatus loads log rows by id and stamps status,
 * modifier and times on rows whose model ended in success or failure. Subclasses choose which log
 * entity gets updated.
 */
package kd.wtc.wtp.business.attfile.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventModel;

/**
 * AttFileEventAbstractService
 * 档案事件协调
 */
public abstract class AttFileEventAbstractService implements IAttFileEventService {

    private static final Log LOG = LogFactory.getLog(AttFileEventAbstractService.class);

    /**
     * 获取外部提供实现类子事件数据
     *
     * @param eventSign    操作名称
     * @param claType      实现类类型
     * @return 子事件类型与子事件数据的映射
     */
    protected <T> Map<String, AttFileEventInfoModel<T>> getEventInfoModel(String eventSign, Class<T> claType) {
        // The result is empty, never null, when eventSign is empty or when no enabled row has a
        // sub-event type.
        Map<String, AttFileEventInfoModel<T>> resultMap = Maps.newHashMapWithExpectedSize(16);

        if (WTCStringUtils.isEmpty(eventSign)) {
            return resultMap;
        }

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfileeventinfo");
        // Loads every row configured for this operation, enabled or not; the loop below does the
        // filtering.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("operatetype", "=", eventSign)});

        // Fetched once before the loop, because only system-preset rows need it to build
        // instances.
        AttFileEventServiceImpl attFileEventService = AttFileEventServiceImpl.getInstance();
        for (DynamicObject eventInfoDy : dynamicObjects) {
            String subEventType = eventInfoDy.getString("subeventtype");
            // Rows without a sub-event type are skipped, because that type is the map key.
            if (WTCStringUtils.isNotEmpty(subEventType)) {
                String className = eventInfoDy.getString("classname");
                AttFileEventInfoModel<T> attFileEventInfoModel = new AttFileEventInfoModel<>();
                boolean enable = eventInfoDy.getBoolean("enable");
                boolean sysPreset = eventInfoDy.getBoolean("issyspreset");
                attFileEventInfoModel.setId(eventInfoDy.getLong("id"));
                attFileEventInfoModel.setClassName(className);
                attFileEventInfoModel.setDescription(eventInfoDy.getString("description"));
                attFileEventInfoModel.setEnable(enable);
                attFileEventInfoModel.setSysPreset(sysPreset);
                attFileEventInfoModel.setOperateType(eventInfoDy.getString("operatetype"));
                attFileEventInfoModel.setSubEventType(subEventType);
                // Disabled rows are built and then dropped. If two enabled rows share a sub-event
                // type, the one loaded later replaces the earlier one.
                if (enable) {
                    resultMap.put(attFileEventInfoModel.getSubEventType(), attFileEventInfoModel);
                    //系统预设的数据，会对实体类进行赋值，自定义的不处理
                    if (sysPreset) {
                        // If the class cannot be instantiated, getClsInstance throws a business
                        // exception and the whole call aborts. Custom rows keep a null instance.
                        T clsInstance = attFileEventService.getClsInstance(claType, className);
                        attFileEventInfoModel.setT(clsInstance);
                    }
                }
            }
        }
        // Serialization runs only when debug logging is on. IgnoreErrorGetter stops a failing
        // getter on a created instance from breaking the log call.
        if (LOG.isDebugEnabled()) {
            LOG.debug("getEventInfoModel result {}", JSON.toJSONString(resultMap, SerializerFeature.IgnoreErrorGetter));
        }
        return resultMap;
    }

    /**
     * 批量更新子事件/主事件
     *
     * @param subModelList 待更新list
     * @param entityNumber 实体
     */
    protected void updateEventStatus(List<? extends AttFileEventModel> subModelList, String entityNumber) {
        // Null or empty input returns without touching the database.
        if (WTCCollections.isEmpty(subModelList)) {
            return;
        }

        HRBaseServiceHelper subHelper = new HRBaseServiceHelper(entityNumber);
        Object[] pkIds = subModelList.stream().map(AttFileEventModel::getId).toArray();
        DynamicObject[] dynamicObjects = subHelper.loadDynamicObjectArray(pkIds);
        // If ids repeat, the first model is kept, because the merge function returns a.
        Map<Long, AttFileEventModel> subModeMap = subModelList.stream().collect(
                Collectors.toMap(AttFileEventModel::getId, Function.identity(), (a, b) -> a));

        // One timestamp and one user id are shared by every row in this batch.
        Date date = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            AttFileEventModel attFileEventModel = subModeMap.get(id);
            if (attFileEventModel != null) {
                EventStatusEnum eventStatusEnum = attFileEventModel.getEventStatusEnum();
                // Only terminal statuses are written; rows whose model is in any other state are
                // left as they were. Endtime is set only on success, so a failed row keeps
                // whatever end time it already had.
                if (EventStatusEnum.SUCCESS == eventStatusEnum || EventStatusEnum.FAIL == eventStatusEnum) {
                    dynamicObject.set("status", eventStatusEnum.getCode());
                    dynamicObject.set("modifytime", date);
                    dynamicObject.set("modifier", currUserId);
                    if (EventStatusEnum.SUCCESS == eventStatusEnum) {
                        dynamicObject.set("endtime", date);
                    }
                }
            }
        }
        // Every loaded row is written in one update, including rows that did not change.
        subHelper.update(dynamicObjects);
    }
}
