/*
 * Builds the per-kind schedule records of attendance files, saves them as time segments, collects
 * roster sync parameters and checks work schedules. saveAttFileScheduleAndCheck drives the main
 * path: for every AttFileScheduleConfig kind it turns each file entity into a record through
 * genNewFileSchDy, saves the batch, keeps WS records as roster parameters, and finally runs the
 * period serial check. The other public helpers fill dates, org and file-version references on
 * schedule records, call the roster sync service, and validate work schedules of newly added
 * files. The class holds no mutable fields, so its single shared instance carries no state between
 * calls.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.timeline.WTCTimeLineService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class AttFileScheduleService {

    private static final Log LOG = LogFactory.getLog(AttFileScheduleService.class);

    /**
     * Holder class initialised on the first getInstance call, so the JVM's class-initialisation
     * rules create the singleton exactly once and only when it is first needed.
     */
    private static class SingletonInstance {
        private static final AttFileScheduleService singleton = new AttFileScheduleService();
    }

    public static AttFileScheduleService getInstance() {
        return AttFileScheduleService.SingletonInstance.singleton;
    }

    /**
     * Returns an empty string for null or empty input without touching rosterSynDataList;
     * otherwise rosterSynDataList is an output list that receives the WS roster parameters, so it
     * must be non-null whenever WS records are produced, and the result is the error text of the
     * serial check.
     */
    public String saveAttFileScheduleAndCheck(DynamicObject[] fileEntities, Long eventId, List<Map<String, String>> rosterSynDataList) {
        if (fileEntities == null || fileEntities.length == 0) {
            return "";
        }

        // 生成事件id
        if (eventId == null || eventId == 0L) {
            eventId = DB.genGlobalLongId();
        }
        // Stays null unless the WS kind yields records; only work-schedule records are turned into
        // roster parameters, the other kinds are just saved.
        List<Map<String, String>> dataList = null;
        // 获取档案里的所有排班字段，生成排班数据
        for (AttFileScheduleConfig scheduleEnum : AttFileScheduleConfig.values()) {
            List<DynamicObject> schDys = genAttFileSchDysFromAddFileDys(fileEntities, scheduleEnum);
            if (AttFileScheduleConfig.WS.equals(scheduleEnum)) {
                dataList = AttFileScheduleService.getInstance().getSyncRosterParam(schDys.toArray(new DynamicObject[0]));
            }
            // Called once per kind even when no file has a value for it, in which case an empty
            // array is passed.
            WTCTimeLineService.getInstance().saveTimeSegment(scheduleEnum.getPageNumber(), schDys.toArray(new DynamicObject[0]));
        }
        // 收集同步排班数据参数
        if (dataList != null && !dataList.isEmpty()) {
            rosterSynDataList.addAll(dataList);
        }

        // 排班校验，返回校验错误信息
        Set<Long> checkParam = AttFileScheduleCheckService.getInstance().getCheckParam(fileEntities);
        return AttFileScheduleCheckService.getInstance().attPeriodSerialCheck(checkParam);

    }


    /**
     * Produces at most one record per file for the given kind, in input order, skipping files for
     * which genNewFileSchDy returns null.
     */
    private List<DynamicObject> genAttFileSchDysFromAddFileDys(DynamicObject[] fileEntities, AttFileScheduleConfig scheduleEnum) {
        List<DynamicObject> dynamicObjectList = Lists.newArrayList();

        DynamicObject scheduleDy;
        // 为每个档案预先生成排班数据id
        long[] genLongIds = ORM.create().genLongIds(scheduleEnum.getPageNumber(), fileEntities.length);
        for (int i = 0, size = fileEntities.length; i < size; i++) {
            DynamicObject fileEntity = fileEntities[i];
            scheduleDy = AttFileScheduleService.getInstance().genNewFileSchDy(scheduleEnum, genLongIds[i], fileEntity);
            if (scheduleDy != null) {
                dynamicObjectList.add(scheduleDy);
            }
        }
        return dynamicObjectList;
    }


    /**
     * Only a missing end date is replaced by the maximum end date; an existing one is left as it
     * is.
     */
    public void setPlanEndDate(DynamicObject scheduleDy) {
        // 失效日期为空时设置为最大失效日期
        Date currEndDate = scheduleDy.getDate("enddate");
        if (currEndDate == null) {
            scheduleDy.set("enddate", WTCDateUtils.getMaxEndDate());
        }
    }

    /**
     * Looks up the file's versions by the boid in attfileid.id and takes the first one flagged as
     * current; it only fills start or end dates that are still null, and does nothing when the map
     * has no entry or no current version.
     */
    public void setStartEndDate(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy) {
        long attFileId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> attFileVidList = attFileGroupMap.get(attFileId);
        if (CollectionUtils.isEmpty(attFileVidList)) {
            return;
        }
        List<DynamicObject> boDyList = attFileVidList.stream().filter(info -> Boolean.TRUE.equals(info.getBoolean("iscurrentversion"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(boDyList)) {
            return;
        }
        DynamicObject attFileDy = boDyList.get(0);
        if (attFileDy == null) {
            return;
        }
        if (scheduleDy.getDate("startdate") == null) {

            scheduleDy.set("startdate", attFileDy.getDate("startdate"));
        }
        if (scheduleDy.getDate("enddate") == null) {
            scheduleDy.set("enddate", attFileDy.getDate("enddate"));
        }
    }


    /**
     * Finds the first non-current version whose bsed to bsled range contains the record's end
     * date, inclusive at both ends, so a version ending exactly on that date still matches. The
     * record then points to that version and takes its attendance status. The end date field and
     * both version dates must be set, because compareTo is called on them.
     */
    public void setEndDateAttFileVid(Map<Long, List<DynamicObject>> attFileGroupMap
            , DynamicObject scheduleDy, String pageId) {

        HRBaseServiceHelper fileHRBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");

        long attFileBoId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> attFileDyList = attFileGroupMap.get(attFileBoId);
        if (CollectionUtils.isEmpty(attFileDyList)) {
            return;
        }
        // The end-date field name depends on the schedule kind given by pageId.
        Date endDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, pageId));

        List<DynamicObject> attFileVidList = attFileDyList.stream().filter(info -> Boolean.FALSE.equals(info.getBoolean("iscurrentversion")))
                .filter(item -> endDate.compareTo(item.getDate("bsed")) >= 0 &&
                        endDate.compareTo(item.getDate("bsled")) <= 0).collect(Collectors.toList());


        if (CollectionUtils.isEmpty(attFileVidList)) {
            return;
        }
        // An empty object with only its id set serves as a reference to the chosen version.
        DynamicObject dynamicObject = fileHRBaseServiceHelper.generateEmptyDynamicObject();
        dynamicObject.set("id", attFileVidList.get(0).getLong("id"));
        scheduleDy.set("attfilevid", dynamicObject);
        // 设置出勤状态
        scheduleDy.set("attendstatus", attFileVidList.get(0).getString("atttag.attendstatus"));

    }

    /**
     * Returns null when the file's entity type has no property for this kind or its value is null,
     * and for CARD also when the string is empty. Otherwise it builds a new record of the kind's
     * entity type, carrying the schedule value, the file's bsed and bsled as start and end dates,
     * the given id, org, a file reference, the file version, the attendance status, and the
     * creator and create time.
     */
    public DynamicObject genNewFileSchDy(AttFileScheduleConfig scheduleEnum, long genLongId, DynamicObject fileEntity) {
        DynamicObject scheduleDy;

        long orgId = WTCDynamicObjectUtils.getBaseDataId(fileEntity, "org");
        // The property check comes first, so get is never called for a field the file's type
        // lacks.
        if (!fileEntity.getDataEntityType().getProperties().containsKey(scheduleEnum.getKey()) || fileEntity.get(scheduleEnum.getKey()) == null) {
            return null;
        }
        // 卡片模版为空值不保存
        if (AttFileScheduleConfig.CARD.equals(scheduleEnum)
                && HRStringUtils.isEmpty(((String) fileEntity.get(scheduleEnum.getKey())))) {
            return null;
        }

        scheduleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(scheduleEnum.getPageNumber()));
        Object sch = fileEntity.get(scheduleEnum.getKey());
        IDataEntityProperty iDataEntityProperty = scheduleDy.getDataEntityType().getProperties()
                .get(scheduleEnum.getKey());
        // When the target field is basedata but the file holds a raw Long id, the id is wrapped in
        // an empty object of the referenced base entity; any other value is set unchanged.
        if (iDataEntityProperty instanceof BasedataProp && sch instanceof Long) {
            String baseEntityId = ((BasedataProp) iDataEntityProperty).getBaseEntityId();
            HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper(baseEntityId);
            DynamicObject emptyDynamicObject = schServiceHelper.generateEmptyDynamicObject();
            emptyDynamicObject.set("id", sch);
            sch = emptyDynamicObject;
        }
        scheduleDy.set(scheduleEnum.getKey(), sch);
        // 生效和失效日期与档案一致
        scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()),
                fileEntity.getDate("bsed"));
        scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(false, scheduleEnum.getPageNumber()),
                fileEntity.getDate("bsled"));

        scheduleDy.set("id", genLongId);
        // 设置组织
        setOrgDy(orgId, scheduleDy);
        // 设置档案
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject fileDySet = hrBaseServiceHelper.generateEmptyDynamicObject();
        // All fields are copied, then id is overwritten with boid, so the reference points at the
        // file's business id rather than its version id.
        HRDynamicObjectUtils.copy(fileEntity, fileDySet);
        fileDySet.set("id", fileEntity.getLong("boid"));
        fileDySet.set("org", fileEntity.get("org"));
        scheduleDy.set("attfileid", fileDySet);
        long fileId = fileEntity.getLong("id");
        // Mutates the caller's entity: a file without an id receives a fresh one here, which
        // guarantees a non-zero version id in the non-current branch below.
        if (fileId == 0) {
            fileEntity.set("id", ID.genLongId());
        }
        // A current version references its sourcevid; a non-current one references its own id.
        if (fileEntity.getBoolean("iscurrentversion")) {
            long sourceVid = fileEntity.getLong("sourcevid");
            // 设置档案版本
            scheduleDy.set("attfilevid", sourceVid);
        } else {
            scheduleDy.set("attfilevid", fileEntity.getLong("id"));
        }
        // 设置出勤状态
        scheduleDy.set("attendstatus", fileEntity.getString("atttag.attendstatus"));

        // 设置创建人和创建时间
        scheduleDy.set("creator", fileEntity.get("creator"));
        scheduleDy.set("createtime", fileEntity.get("createtime"));
        return scheduleDy;
    }

    /**
     * Sets org as an id-only base data object when the record's org field is basedata, and as the
     * raw id otherwise.
     */
    public void setOrgDy(long orgId, DynamicObject scheduleDy) {
        IDataEntityProperty orGDataEntityProperty = scheduleDy.getDataEntityType().getProperties().get("org");
        if (orGDataEntityProperty instanceof BasedataProp) {
            String baseEntityId = ((BasedataProp) orGDataEntityProperty).getBaseEntityId();
            HRBaseServiceHelper orgServiceHelper = new HRBaseServiceHelper(baseEntityId);
            DynamicObject emptyDynamicObject = orgServiceHelper.generateEmptyDynamicObject();
            emptyDynamicObject.set("id", orgId);
            scheduleDy.set("org", emptyDynamicObject);
        } else {
            scheduleDy.set("org", orgId);
        }
    }


    /**
     * 根据排班日历数据生成同步排班参数
     * @param attFileSchDys 档案排班数据
     */
    public List<Map<String, String>> getSyncRosterParam(DynamicObject[] attFileSchDys) {

        // Null input yields an empty, modifiable list rather than null.
        List<Map<String, String>> dataList = new ArrayList<>();
        if (attFileSchDys == null) {
            return dataList;
        }
        for (DynamicObject dataEntity : attFileSchDys) {
            // 只处理排班日历数据
            if (dataEntity.getDataEntityType().getName().startsWith(AttFileScheduleConfig.WS.getPageNumber())) {
                // Each map holds string values: for example attFileBoId "100", orgId "200",
                // startDate and endDate in yyyy-MM-dd form, and workSchId "300".
                Map<String, String> map = Maps.newHashMap();
                map.put("attFileBoId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid")));
                map.put("orgId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid.org")));
                map.put("startDate", WTCDateUtils.date2Str(dataEntity.getDate("startdate"),
                        "yyyy-MM-dd"));
                map.put("endDate", WTCDateUtils.date2Str(dataEntity.getDate("enddate"), "yyyy-MM-dd"));
                map.put("workSchId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleConfig.WS.getKey())));
                dataList.add(map);
            }
        }
        return dataList;
    }

    /**
     * 智能排班档案生效时同步排班数据
     * @param async       是否异步
     * @param reqDataMap  同步排班数据参数
     * @param customParam 自定义参数，忽略协同兼容权限
     * @return 同步服务的返回结果，无参数时为null
     */
    public Object fileSyncRoster(boolean async, List<Map<String, String>> reqDataMap, Map<String, String> customParam) {
        // Returns null when there are no parameters, and no remote call is made in that case.
        if (WTCCollections.isNotEmpty(reqDataMap)) {
            Map<String, Object> cusHashMap = new HashMap<>();
            // The version-right flag is turned off only when the customParam entry for
            // fromcoordination has exactly the value fromcoordination; otherwise an empty map is
            // sent.
            if (WTCCollections.isNotEmpty(customParam) && "fromcoordination".equals(customParam.get("fromcoordination"))) {
                cusHashMap.put("wtc_roster_control_file_version_right", "false");
            }
            // The service receives its arguments positionally: async flag, parameter list, then
            // custom map.
            return WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRosterByAttFile", new Object[]{async, reqDataMap, cusHashMap});
        }
        return null;
    }


    /**
     * 新增档案校验排班数据
     * @param attFileBoIds 档案boid集合
     * @return 错误信息
     */
    public String validateWsSchedule(Set<Long> attFileBoIds) {

        // Only WS records on file versions that are not in the stopped state are validated; files
        // without such records produce no request.
        Map<Long, List<DynamicObject>> attFileWsDyMap = queryAttFileIfFirstAddWs(attFileBoIds);
        Map<Long, String> nameMap = Maps.newHashMapWithExpectedSize(attFileWsDyMap.size());
        // 校验排班
        Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (Map.Entry<Long, List<DynamicObject>> attFileWsEntry : attFileWsDyMap.entrySet()) {
            List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap.computeIfAbsent(attFileWsEntry.getKey(),
                    key -> Lists.newArrayList());
            for (DynamicObject dataEntity : attFileWsEntry.getValue()) {
                // Every record of a file writes the same key, so the map keeps the last number
                // read for that file.
                nameMap.put(attFileWsEntry.getKey(), dataEntity.getString("attfileid.number"));
                long wsId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleConfig.WS.getKey());
                AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
                attFileWorkSchCheckReq.setScheduleId(wsId);

                attFileWorkSchCheckReq.setStartDate(dataEntity.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true,
                        AttFileScheduleConfig.WS.getPageNumber())));
                Date bsled = dataEntity.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false,
                        AttFileScheduleConfig.WS.getPageNumber()));
                attFileWorkSchCheckReq.setEndDate(bsled);
                // A missing end date or one equal to the maximum end date marks the request as the
                // open-ended latest segment.
                if (bsled == null || bsled.compareTo(WTCDateUtils.getMaxEndDate()) == 0) {
                    attFileWorkSchCheckReq.setLatest(true);
                }

                attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
            }

        }
        // 校验排班并汇总错误信息
        Map<Long, AttFileWorkSchCheckRes> validateResMap = AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(workSchCheckReqsMap);
        return this.getValidateResMapStr(validateResMap, nameMap);

    }

    /**
     * Collects only the first message of each failed result, skips failures that carry no
     * messages, and joins them with line breaks, so failures with messages a, b and c give "a\nc";
     * the result is an empty string when nothing fails.
     */
    public String getValidateResMapStr(Map<Long, AttFileWorkSchCheckRes> validateResMap, Map<Long, String> nameMap) {
        List<String> errMsgs = Lists.newArrayList();
        for (Map.Entry<Long, AttFileWorkSchCheckRes> entry : validateResMap.entrySet()) {
            if (!entry.getValue().isSuccess()) {
                List<String> messages = entry.getValue().getMessages();
                if (CollectionUtils.isEmpty(messages)) {
                    continue;
                }
                errMsgs.add(messages.get(0));

            }

        }
        if (WTCCollections.isNotEmpty(errMsgs)) {
            return String.join("\n", errMsgs);
        }
        return "";
    }

    /**
     * Groups each file's WS records by boid; the stopped-version query is not limited to the given
     * boids, so it covers every non-current version in the stopped state.
     */
    private Map<Long, List<DynamicObject>> queryAttFileIfFirstAddWs(Set<Long> attFileBoIdSet) {
        // 查询档案已经停止考勤的版本
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_STOP);
        attFileQueryParam.setBeCurrent(false);
        attFileQueryParam.setProperties("id");
        Set<Long> stopFileIds = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam)
                .stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        // 查询档案中的排班日历
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        // 过滤掉停止考勤的档案版本
        if (WTCCollections.isNotEmpty(stopFileIds)) {
            // The not-in filter is added only for a non-empty set, so no filter with an empty
            // value list is ever built.
            attFileScheduleQueryParam.setqFilter(new QFilter("attfilevid", "not in", stopFileIds));
        }
        attFileScheduleQueryParam.setLoad(false);
        attFileScheduleQueryParam.setFileBoIdSet(attFileBoIdSet);
        // attfileid.number must stay in this list because validateWsSchedule reads it for the name
        // map.
        attFileScheduleQueryParam.setProperties("ws,attfileid.name  name, attfileid.number ,attfileid,startdate,enddate");

        Map<Long, List<DynamicObject>> wsMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(AttFileScheduleConfig.WS, attFileScheduleQueryParam);
        return wsMap;
    }
}
