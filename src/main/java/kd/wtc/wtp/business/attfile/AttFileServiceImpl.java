/*
 * Keeps attendance files, which are stored as dated history versions, and updates the schedules,
 * state info and confirmation records that belong to them. Adding files creates versions and saves
 * per-file earliest dates. It then closes an employee's older open-ended file on the day before
 * the next file starts, builds follow-on versions where that day falls inside a version, and saves
 * and checks schedules in one transaction. Updating files creates new versions, gives
 * stop-attendance files an end date, and re-cuts every schedule type so each schedule row lies
 * inside one file version and points at it. A rehire path rolls files back to their last on-job
 * version and re-cuts their schedules. The remaining methods forward bill and assignment queries
 * to other services; most bill queries run a valid pass and an invalid pass and merge the results.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.person.AssignmentMagQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.timeline.WTCTimeLineService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.BusiTripBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.BusitripBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.attfile.dto.AddAttFileParam;
import kd.wtc.wtp.business.attfile.dto.AttFileScheduleCutParam;
import kd.wtc.wtp.business.attfile.dto.ModifyAttFileParam;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.enums.attfile.AttFileStopAttBillQueryEnum;

/**
 * 考勤档案业务服务
 */
public class AttFileServiceImpl {

    private static final Log LOG = LogFactory.getLog(AttFileServiceImpl.class);

    /**
     * Holder idiom: the JVM creates SINGLETON once, when getInstance first touches this nested
     * class, so no locking is needed. The service keeps no instance fields, so every caller shares
     * the same stateless object.
     */
    private static class SingletonInstance {

        private static final AttFileServiceImpl SINGLETON = new AttFileServiceImpl();
    }

    public static AttFileServiceImpl getInstance() {
        return SingletonInstance.SINGLETON;
    }

    /**
     * 添加考勤档案
     *
     * @param addAttFileParam 添加参数
     */
    public List<Map<String, String>> addAttFile(AddAttFileParam addAttFileParam) {
        // Results leave this method three ways: the returned roster list, an "errMsg" variable
        // written into the param's option, and revise events stored back on the param. Callers
        // must read all three.
        DynamicObject[] saveEntities = addAttFileParam.getSaveEntities();
        OperateOption option = addAttFileParam.getOption();
        Long mainBoId = addAttFileParam.getMainBoId();
        List<Map<String, String>> rosterSynDataList = Lists.newArrayListWithExpectedSize(10);
        // Cert person ids come from the input entities before any version is created. They are
        // applied only later, inside the transaction, so a cert failure rolls back the schedule
        // and state-info work as well.
        List<Long> personCertIds = AttFileCertService.getAddCertDealId(Arrays.asList(saveEntities));
        int length = saveEntities.length;
        // This helper is used only to build empty hrpi_empposorgrel objects. Each entity's
        // empposorgrel reference is swapped for a bare object that carries just the id, so only
        // the id is kept when the entity is versioned and saved.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        for (int i = 0; i < length; i++) {
            DynamicObject saveEntity = saveEntities[i];
            String usableStatus = saveEntity.getString("usablestatus");
            // A blank usablestatus is set to "0" on the input entity itself, before version
            // creation, so the created versions inherit it.
            if (WTCStringUtils.isEmpty(usableStatus)) {
                saveEntity.set("usablestatus", "0");
            }
            if (saveEntity.getLong("empposorgrel.id") != 0L) {
                DynamicObject emptyDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                emptyDynamicObject.set("id", saveEntity.getLong("empposorgrel.id"));
                saveEntity.set("empposorgrel", emptyDynamicObject);
            }
        }
        // An empty input returns the empty roster list. The loop above does nothing for zero
        // entities, and this check must come before saveEntities[0] is read.
        if (saveEntities.length == 0) {
            return rosterSynDataList;
        }
        DynamicObject[] newDynamicObjects;
        // Unsaved entities go through history version creation under the first entity's extend
        // name, and the returned versions replace them for the rest of the method. A null or empty
        // result returns the empty roster list, with no cert, schedule or state-info work done.
        // Entities already saved by the caller are used as they are.
        if(!addAttFileParam.isSaved()) {
            String extendName = saveEntities[0].getDataEntityType().getExtendName();
            HrApiResponse<HisCreateVersionReturnData> response = WTCCommonHisService.createDataVersions(
                    Lists.newArrayList(saveEntities), extendName, Boolean.FALSE);
            if (response.getData() == null ||
                    WTCCollections.isEmpty(response.getData().getDataList())) {
                return rosterSynDataList;
            }
            List<DynamicObject> dataList = response.getData().getDataList();
            newDynamicObjects = dataList.toArray(new DynamicObject[0]);
        }else {
            newDynamicObjects = saveEntities;
        }
        List<AttStateInfoInitModel> attStateInfoInitModelArrayList = Lists.newArrayListWithExpectedSize(saveEntities.length);
        // Only the first entity's org is read, so one attendance record parameter applies to every
        // entity in the batch. It may be null; genWtteInfoDy accepts that.
        long orgId = saveEntities[0].getLong("org.id");
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(orgId);
        // The JSON dump is built only when debug logging is on. IgnoreErrorGetter keeps a failing
        // getter from breaking the log call.
        if (LOG.isDebugEnabled()) {
            LOG.debug("orgId = {},AttRecordParam = {}", orgId, attRecordParam == null ? "" : JSON.toJSONString(attRecordParam, SerializerFeature.IgnoreErrorGetter));
        }
        Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(newDynamicObjects.length);
        List<DynamicObject> saveSuccessFileVersion = Lists.newArrayListWithExpectedSize(newDynamicObjects.length);
        // One pass over the saved versions does three things: it builds a state-info init model
        // with a recalc start date, collects the employee id for the reload below, and gathers the
        // versions whose schedules are saved later.
        for (DynamicObject saveEntity : newDynamicObjects) {
            genWtteInfoDy(attRecordParam, saveEntity, attStateInfoInitModelArrayList);
            employeeIdSet.add(WTCDynamicObjectUtils.getBaseDataId(saveEntity, "employee"));
            saveSuccessFileVersion.add(saveEntity);
        }

        // The wtp_attinfo earliest-date rows are written here. This happens before the transaction
        // opens, so a later rollback does not undo them.
        AttFileServiceImpl.getInstance().saveAttInfo(newDynamicObjects);

        // All versions of the affected employees, including the ones just created, are reloaded.
        // First versions are the effective, non-current ones whose startdate equals bsed.
        // batchSynUpdatePreBOEndDate returns the revised versions at index 0 and the newly built
        // follow-on versions at index 1.
        List<DynamicObject> attFileList = AttFileFormUtils.queryAttListByPersonIdSet(employeeIdSet);
        List<DynamicObject> attFileFirstVersionList = getFirstAttFileList(attFileList);
        List<DynamicObject[]> list = batchSynUpdatePreBOEndDate(attFileList, attFileFirstVersionList);
        DynamicObject[] needUpdateAttFileArr = list.get(0);
        DynamicObject[] stopAttendAttFileArr = list.get(1);
        // Everything from cert control to confirm-record invalidation shares one required
        // transaction. Any Throwable, including an Error, marks it for rollback and is rethrown as
        // a KDBizException with the original message. The handle is closed on every path.
        TXHandle tx = TX.required();
        try {
            CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(personCertIds),
                    CertControlType.VALIDATORANDAPPLIED);
            // 保存排班并校验
            String errMsg = AttFileScheduleService.getInstance().saveAttFileScheduleAndCheck(
                    saveSuccessFileVersion.toArray(new DynamicObject[0]), mainBoId, rosterSynDataList);
            // A schedule validation message does not stop the add. It is only handed back through
            // the option variable "errMsg".
            if (HRStringUtils.isNotEmpty(errMsg)) {
                option.setVariableValue("errMsg", errMsg);
            }
            AttStateInfoService.getInstance().initAttStateInfo(attStateInfoInitModelArrayList);

            // The earlier files' non-current versions, which now carry their new end dates, are
            // revised and saved. Each one then yields an accumulation revise event, and events are
            // attached to the param only when at least one was built.
            if (needUpdateAttFileArr != null && needUpdateAttFileArr.length > 0) {
                attFileRevise(needUpdateAttFileArr);
                List<AccmtRecordReviseEvent> accmtRecordReviseEvents = reviseACCmtRecord(needUpdateAttFileArr, saveEntities);
                if (WTCCollections.isNotEmpty(accmtRecordReviseEvents)) {
                    addAttFileParam.setAccmtRecordReviseEvents(accmtRecordReviseEvents);
                }
            }
            // Follow-on versions are first replaced, in place in the array, by fresh
            // wtp_attfilebase copies. They are then saved through updateAttFile under a newly
            // generated main BO id, which also re-cuts schedules. Last, confirm records dated
            // after each closed file's end date are invalidated, keyed by the boid and enddate
            // held in the array elements.
            if (stopAttendAttFileArr != null && stopAttendAttFileArr.length > 0) {
                copyAttFile(stopAttendAttFileArr);
                this.updateAttFile(ModifyAttFileParam.of(stopAttendAttFileArr, ID.genLongId()));
                invalidAttConfirmData(stopAttendAttFileArr);
            }
        } catch (Throwable throwable) {
            tx.markRollback();
            throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
        } finally {
            tx.close();
        }
        return rosterSynDataList;
    }

    /**
     * Both maps are keyed by employee and built from the same input entities, keeping the first
     * entity when an employee repeats. So when happenDate is found, the after-boid is found too.
     * Every revised version produces its own event: a closed file with three non-current versions
     * gives three events with the same employee, before and after boids, and date. A before-boid
     * of 0 or an employee with no new start date is skipped.
     */
    private List<AccmtRecordReviseEvent> reviseACCmtRecord(DynamicObject[] needUpdateAttFileArr, DynamicObject[] saveEntities) {
        Map<Long, Date> employeeWithStartDateMap = Arrays.stream(saveEntities)
                .collect(Collectors.toMap(dy1 -> WTCDynamicObjectUtils.getBaseDataId(dy1, "employee"),
                        dy1 -> dy1.getDate("startdate"), (v1, v2) -> v1));
        Map<Long, Long> employeeWithFileBoIdMap = Arrays.stream(saveEntities)
                .collect(Collectors.toMap(dy1 -> WTCDynamicObjectUtils.getBaseDataId(dy1, "employee"),
                        dy1 -> dy1.getLong("boid"), (v1, v2) -> v1));

        List<AccmtRecordReviseEvent> events = new ArrayList<>();
        for (DynamicObject dy : needUpdateAttFileArr) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(dy, "employee");
            Long afterAttFileBoId = employeeWithFileBoIdMap.get(employeeId);
            long beforeAttFileBoId = dy.getLong("boid");
            Date happenDate = employeeWithStartDateMap.get(employeeId);
            if (beforeAttFileBoId != 0L && happenDate != null) {
                AccmtRecordReviseEvent event = new AccmtRecordReviseEvent();
                event.setType(AccmtRecordReviseEvent.Type.ATTFILE_CHANGE);
                event.setBeforeAttFileBoId(beforeAttFileBoId);
                event.setAfterAttFileBoId(afterAttFileBoId);
                event.setEmployeeId(employeeId);
                // The java.util.Date start date becomes a LocalDate through the JVM default time
                // zone, so the event day depends on the server zone setting.
                event.setHappenDate(happenDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
                events.add(event);
            }
        }
        return events;
    }

    /**
     * Null or empty input returns at once. Duplicate boids keep the first end date. Only BY_DATE
     * confirm records of these files are loaded. A record is invalidated only when its start date
     * falls strictly after the file's end date: with the file ending on day 10, a record starting
     * on day 11 is invalidated and one starting on day 10 is kept. Records with no start date are
     * kept.
     */
    private void invalidAttConfirmData(DynamicObject[] stopAttendAttFileArr) {
        if (stopAttendAttFileArr == null || stopAttendAttFileArr.length == 0) {
            return;
        }
        Map<Long, Date> lastFileBoIdToEndDateMap =
                Arrays.stream(stopAttendAttFileArr).collect(Collectors.toMap(d -> d.getLong("boid"), d -> d.getDate("enddate"),
                        (a, b) -> a));

        AttConfirmRecordQueryParam attConfirmRecordQueryParam = new AttConfirmRecordQueryParam();
        attConfirmRecordQueryParam.setAttFileBoIdSet(lastFileBoIdToEndDateMap.keySet());
        attConfirmRecordQueryParam.setType(AttConRecordTypeEnum.BY_DATE);
        List<AttConfirmRecordModel> attConfirmRecordModelList = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(attConfirmRecordQueryParam);
        Set<Long> invalidAttConfirmIdSet = Sets.newHashSetWithExpectedSize(attConfirmRecordModelList.size());
        for (AttConfirmRecordModel attConfirmRecordModel : attConfirmRecordModelList) {
            Date startDate = attConfirmRecordModel.getStartDate();
            long attFile = attConfirmRecordModel.getAttFile();
            Date fileEndDate = lastFileBoIdToEndDateMap.get(attFile);
            if (fileEndDate != null && startDate != null && startDate.after(fileEndDate)) {
                invalidAttConfirmIdSet.add(attConfirmRecordModel.getId());
            }
        }
        // A notice is sent only after the status update, and only when at least one record was
        // invalidated. The null second argument is passed through unchanged.
        if (WTCCollections.isNotEmpty(invalidAttConfirmIdSet)) {
            AttConfirmQueryServiceImpl.getInstance().updateDataStatusAttConfirmRecord(new QFilter("id", "in", invalidAttConfirmIdSet)
                    , AttConfirmDataStatusEnum.INVALID);
            AttConfirmHelper.getInstance().sendMessageWhenAttConRecordInvalidity(new ArrayList<>(invalidAttConfirmIdSet), null);
        }
    }

    /**
     * 修订历史型数据
     *
     * @param needUpdateAttFileArr 需要修订的档案数据
     */
    public void attFileRevise(DynamicObject[] needUpdateAttFileArr) {
        // Null or empty input does nothing. A failed revise response throws its error message and
        // saves nothing. Only the versions in the success list are saved to wtp_attfilebase; any
        // other versions are not saved here.
        if (needUpdateAttFileArr != null && needUpdateAttFileArr.length > 0) {
            HrApiResponse<HisReviseReturnData> response =
                    WTCCommonHisService.reviseVersions(Lists.newArrayList(needUpdateAttFileArr));
            if (!response.isSuccess()) {
                throw new KDBizException(response.getErrorMessage());
            }
            DynamicObject[] successRevise =
                    response.getData().getSuccessDataList().toArray(new DynamicObject[0]);
            HRBaseServiceHelper hrBaseServiceHelper =
                    new HRBaseServiceHelper("wtp_attfilebase");
            hrBaseServiceHelper.save(successRevise);
        }
    }

    /**
     * 修改历史型数据
     *
     * @param needUpdateAttFileSchArr 需要修改的排班数据
     */
    public void attFileRevise(DynamicObject[] needUpdateAttFileSchArr, AttFileScheduleConfig attFileScheduleConfig) {
        // The schedule rows go straight to the time-line service under the schedule type's page
        // number, with none of the response checks the file overload performs.
        WTCTimeLineService.getInstance().saveTimeSegment(attFileScheduleConfig.getPageNumber(), needUpdateAttFileSchArr);
    }

    /**
     * 修订历史型数据，并按最早生效日期更新当前版本的首次生效日期和开始日期
     *
     * @param reviseAttFiles 需要修改的档案数据
     */
    public void reviseBsedAttFileAndUpdateBo(DynamicObject[] reviseAttFiles) {
        // Null or empty input returns. A failed revise response throws before anything is saved.
        if (reviseAttFiles == null || reviseAttFiles.length <= 0) {
            return;
        }
        HrApiResponse<HisReviseReturnData> response =
                WTCCommonHisService.reviseVersions(Lists.newArrayList(reviseAttFiles));
        if (!response.isSuccess()) {
            throw new KDBizException(response.getErrorMessage());
        }
        // The earliest bsed is kept for each boid across the successfully revised versions. For
        // example, versions of boid 1 starting on day 9 and on day 5 leave day 5 for boid 1.
        List<DynamicObject> successDataList = response.getData().getSuccessDataList();
        Map<Long, Date> attFileMinDateMap = Maps.newHashMapWithExpectedSize(successDataList.size());
        for (DynamicObject attFileDy : successDataList) {
            long boId = attFileDy.getLong("boid");
            Date bsedDate = attFileDy.getDate("bsed");
            Date minDate = attFileMinDateMap.get(boId);
            if (minDate == null || minDate.compareTo(bsedDate) > 0) {
                attFileMinDateMap.put(boId, bsedDate);
            }
        }
        Set<Long> boIds = successDataList.stream().map(item -> item.getLong("boid")).collect(Collectors.toSet());

        // The current version of each revised boid is loaded without an auth check and with no
        // attendance status filter, so stopped or left files are included too.
        AttFileQueryParam attFileQueryParamCurrent = new AttFileQueryParam(true);
        attFileQueryParamCurrent.setAuthCheck(Boolean.FALSE);
        attFileQueryParamCurrent.setSetBoIds(boIds);
        attFileQueryParamCurrent.setBeCurrent(true);
        attFileQueryParamCurrent.setAttStatus(null);
        List<DynamicObject> currentFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamCurrent);
        // A current version whose boid has no revised version is skipped. Otherwise firstbsed and
        // startdate are each moved back to the earliest revised bsed only when that is earlier.
        // For example, firstbsed on day 8 becomes day 5, while a startdate on day 3 stays.
        for (DynamicObject file : currentFiles) {
            long boId = file.getLong("boid");
            Date minDate = attFileMinDateMap.get(boId);
            if (minDate == null) {
                continue;
            }
            Date firstBsedDate = file.getDate("firstbsed");
            if (minDate.compareTo(firstBsedDate) < 0) {
                file.set("firstbsed", minDate);
            }
            Date fileStartDate = file.getDate("startdate");
            if (minDate.compareTo(fileStartDate) < 0) {
                file.set("startdate", minDate);
            }
            // The current versions are appended to the success list taken from the response, so a
            // single save writes the revised and current versions together.
            successDataList.add(file);
        }

        HRBaseServiceHelper hrBaseServiceHelper =
                new HRBaseServiceHelper("wtp_attfilebase");
        hrBaseServiceHelper.save(successDataList.toArray(new DynamicObject[0]));
    }

    /**
     * 考勤档案进行复制
     *
     * @param updateAttFileArr 档案数组
     */
    private void copyAttFile(DynamicObject[] updateAttFileArr) {
        // Null input does nothing. Each element is replaced in place by a fresh empty
        // wtp_attfilebase object filled from it, so the caller's array holds the new objects
        // afterwards. addAttFile relies on this when it passes the same array to updateAttFile and
        // invalidAttConfirmData.
        if (updateAttFileArr != null) {
            DynamicObject dynamicObject;
            for (int index = 0; index < updateAttFileArr.length; index++) {
                DynamicObject file = updateAttFileArr[index];
                HRBaseServiceHelper hrBaseServiceHelper =
                        new HRBaseServiceHelper("wtp_attfilebase");
                dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(file, dynamicObject, true);
                updateAttFileArr[index] = dynamicObject;
            }
        }
    }

    /**
     * 同一员工有多份档案时，将前一份档案截止到后一份档案生效日的前一天
     *
     * @param attFileList             全部版本
     * @param attFileFirstVersionList 各档案的首版本
     * @return [0]待修订的版本，[1]从截止日期次日起新构造的版本
     */
    private List<DynamicObject[]> batchSynUpdatePreBOEndDate(List<DynamicObject> attFileList,
                                                             List<DynamicObject> attFileFirstVersionList) {
        //将第一版本的数据按员工分组
        Map<Long, List<DynamicObject>> employeeIdMap =
                attFileFirstVersionList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        //待修改版本容器
        List<DynamicObject> needUpdateAttFileList =
                Lists.newArrayListWithExpectedSize(attFileList.size());
        //新构造版本容器
        List<DynamicObject> stopAttendAttFileList =
                Lists.newArrayListWithExpectedSize(attFileList.size());
        //将全部版本按档案BOID分组
        Map<Long, List<DynamicObject>> boIdMap =
                attFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        // The maximum end date becomes the open-ended bsled of every follow-on version built
        // below.
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        // Only each employee's first versions decide which files close and when. getBoIdEndDateMap
        // returns the boids to close, each with the day before its neighbouring file's bsed.
        employeeIdMap.forEach((key, val) -> {
            //获取需要截止的档案BOID及其截止日期
            Map<Long, Date> boIdEndDateMap = getBoIdEndDateMap(val);
            boIdEndDateMap.forEach((boId, endDate) -> {
                //获取该档案的全部版本并剔除当前版本
                List<DynamicObject> boList = boIdMap.get(boId);
                // The current version is filtered out. Only history versions receive the new end
                // date and enter the revise list; the current version is left untouched here.
                List<DynamicObject> noBoList =
                        boList.stream().filter(item -> !item.getBoolean("iscurrentversion")).collect(Collectors.toList());
                //将版本数据按照开始时间正序排序
                AttFileFormUtils.sortAttFileList(noBoList, "bsed", true);
                // Every non-current version of a closed file gets the end date and is queued for
                // revision, whether or not it needs a follow-on. Trace: end date day 14, versions
                // spanning day 1 to day 9 and day 10 to max. Day 15 falls only in the second span,
                // so one follow-on version starting day 15 is built from it, and both versions get
                // end date 14.
                for (int index = 0; index < noBoList.size(); index++) {
                    DynamicObject att = noBoList.get(index);
                    //截止日期为后一份档案生效日的前一天
                    att.set("enddate", endDate);
                    Date sDate = att.getDate("bsed");
                    Date eDate = att.getDate("bsled");
                    //截止日期次日
                    Date addNextBsedDate = HRDateTimeUtils.addDay(endDate, 1);
                    // A version with a null bsed or bsled still gets the end date but never
                    // produces a follow-on version.
                    if (sDate != null && eDate != null) {
                        //次日落在该版本区间内时，从次日起构造新版本
                        if (addNextBsedDate.compareTo(sDate) >= 0
                                && addNextBsedDate.compareTo(eDate) <= 0) {
                            // The follow-on version copies the source version, skipping the
                            // history ignore keys. It takes the AttendEnum.SHIFT tag and the
                            // source's firstbsed, gets TEMP data status, and runs from the day
                            // after the end date to the maximum end date.
                            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                            HRBaseServiceHelper attFileBaseServiceHelper =
                                    new HRBaseServiceHelper("wtp_attfilebase");
                            DynamicObject attend = hrBaseServiceHelper.generateEmptyDynamicObject();
                            attend.set("id", AttendEnum.SHIFT.getId());
                            DynamicObject stopAtt = attFileBaseServiceHelper.generateEmptyDynamicObject();
                            HRDynamicObjectUtils.copy(att, stopAtt, WTCHisServiceHelper.getHisIgnoreKeysSet());
                            stopAtt.set("atttag", attend);
                            stopAtt.set("bsed", addNextBsedDate);
                            stopAtt.set("firstbsed", att.get("firstbsed"));
                            stopAtt.set("datastatus", HisModelDataStatusEnum.TEMP.getStatus());
                            stopAtt.set("bsled", maxEndDate);
                            stopAttendAttFileList.add(stopAtt);
                        }
                    }
                    needUpdateAttFileList.add(att);
                }
            });
        });
        //新构造的版本关联非在岗的任职关系
        refreshStopFileDy2NotOnJob(employeeIdMap, stopAttendAttFileList);
        // The two lists are returned positionally: index 0 holds the versions to revise and index
        // 1 the new follow-on versions. Both arrays may be empty but are never null, and
        // addAttFile reads them by these indexes.
        DynamicObject[] needUpdateAttFileArr = new DynamicObject[needUpdateAttFileList.size()];
        needUpdateAttFileList.toArray(needUpdateAttFileArr);
        DynamicObject[] stopAttendAttFileArr = new DynamicObject[stopAttendAttFileList.size()];
        stopAttendAttFileList.toArray(stopAttendAttFileArr);
        List<DynamicObject[]> list = Lists.newArrayListWithExpectedSize(2);
        list.add(needUpdateAttFileArr);
        list.add(stopAttendAttFileArr);
        return list;
    }

    /**
     * 校验是否需要重新设置非在岗, 如果设置则需要联动修改任职信息
     *
     * @param employeeIdMap          employeeId与fileList
     * @param stopAttendAttFileList  新构造的版本
     */
    private void refreshStopFileDy2NotOnJob(Map<Long, List<DynamicObject>> employeeIdMap,
                                            List<DynamicObject> stopAttendAttFileList) {
        // Nothing to do without follow-on versions. Otherwise not-on-job employment rows are
        // looked up for the employees' assignments. When that lookup is empty, the follow-on
        // versions keep the empposorgrel copied from their source.
        if(stopAttendAttFileList.isEmpty()) {
            return;
        }
        List<Long> assignmentIds = stopAttendAttFileList.stream()
                .map(fileDy -> WTCDynamicObjectUtils.getBaseDataId(fileDy, "assignment"))
                .collect(Collectors.toList());
        Map<Long, List<DynamicObject>> notOnJobDetailMap = AttFileCoreDataService.getInstance().
                queryNotOnJobEmpposrelIdByAssignmentIds(employeeIdMap.keySet(), assignmentIds);
        if (WTCCollections.isEmpty(notOnJobDetailMap)) {
            return;
        }
        List<Long> empposrelIds = Lists.newArrayListWithExpectedSize(assignmentIds.size());
        // For each follow-on version whose assignment has a not-on-job row, the first row's id
        // becomes its empposorgrel. This must happen before the second loop, which reads
        // empposorgrel back to find the save DTO.
        for (DynamicObject fileDy : stopAttendAttFileList) {
            long assignmentId = WTCDynamicObjectUtils.getBaseDataId(fileDy, "assignment");
            List<DynamicObject> jobDetailDys = notOnJobDetailMap.get(assignmentId);
            if(WTCCollections.isNotEmpty(jobDetailDys)) {
                long empposorgRelId = jobDetailDys.get(0).getLong("id");
                empposrelIds.add(empposorgRelId);
                fileDy.set("empposorgrel", empposorgRelId);
            }
        }

        Map<Long, FileSaveDto> fileSaveDtoMapByEmpIds = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(empposrelIds);
        // Versions with no DTO for their employment id are left as they are. The others get their
        // employee data rewritten from the DTO, with null passed as the last argument.
        for (DynamicObject fileDy : stopAttendAttFileList) {
            long empposorgRelId = WTCDynamicObjectUtils.getBaseDataId(fileDy, "empposorgrel");
            FileSaveDto fileSaveDto = fileSaveDtoMapByEmpIds.get(empposorgRelId);
            if(fileSaveDto != null) {
                AttFileCoreDataService.getInstance().updateFileEmpDataByFileSaveDto(fileSaveDto, fileDy, null);
            }
        }
    }

    /**
     * 获取各档案的首版本数据
     *
     * @param attFileList 符合条件的考勤档案数据
     * @return 将首版本档案数据返回
     */
    private List<DynamicObject> getFirstAttFileList(List<DynamicObject> attFileList) {
        // A version counts as a file's first version when its startdate equals its bsed, it is not
        // current, and its data status is one of the effective statuses.
        List<String> effectDataStatus = WTCCommonHisService.getEffectDataStatus();
        return attFileList.stream().filter(item -> item.getDate("startdate").equals(item.getDate("bsed"))
                && !item.getBoolean("iscurrentversion") && effectDataStatus.contains(item.getString("datastatus"))).collect(Collectors.toList());
    }

    /**
     * 获取需要截止的档案BOID及其截止日期
     *
     * @param attFileFirstVersionList 同一员工下的首版本档案数据
     * @return 档案BOID与截止日期
     */
    private Map<Long, Date> getBoIdEndDateMap(List<DynamicObject> attFileFirstVersionList) {
        //将第一版本档案按照业务开始时间正序排序
        AttFileFormUtils.sortAttFileList(attFileFirstVersionList, "bsed", false);
        // Groups come from groupingBy, so they are never empty and the expected size is at least
        // 0. A single-file employee closes nothing, because the loop runs zero times. Only a file
        // whose enddate still equals the maximum end date is closed, on the day before the bsed of
        // the next file in the sorted list. For example, an open-ended file followed by one
        // starting on day 20 ends on day 19.
        Map<Long, Date> boIdEndDateMap =
                Maps.newHashMapWithExpectedSize(attFileFirstVersionList.size() - 1);
        for (int i = 0; i < attFileFirstVersionList.size() - 1; i++) {
            DynamicObject att = attFileFirstVersionList.get(i);
            Date originalEndDate = att.getDate("enddate");
            if (originalEndDate.compareTo(WTCDateUtils.getMaxEndDate()) == 0) {
                DynamicObject preAtt = attFileFirstVersionList.get(i + 1);
                Date preStartDate = preAtt.getDate("bsed");
                //截止日期为相邻档案生效日的前一天
                Date endDate = HRDateTimeUtils.addDay(preStartDate, -1);
                boIdEndDateMap.put(att.getLong("boid"), endDate);
            }
        }
        return boIdEndDateMap;
    }

    /**
     * 初始化异动信息表dy对象
     *
     * @param attRecordParam                 考勤记录参数
     * @param saveEntity                      考勤档案
     * @param attStateInfoInitModelArrayList  异动信息表初始化模型集合
     */
    private void genWtteInfoDy(AttRecordParam attRecordParam, DynamicObject saveEntity, List<AttStateInfoInitModel> attStateInfoInitModelArrayList) {
        // The allowed recalculation start is the later of the file's bsed and the parameter's
        // recalc date. For example, bsed day 3 with recalc day 10 gives day 10, and bsed day 12
        // gives day 12. A null parameter or recalc date leaves bsed.
        Date fileStartDate = saveEntity.getDate("bsed");
        if (attRecordParam != null && attRecordParam.getRecaldate() != null
                && fileStartDate.before(attRecordParam.getRecaldate())) {
            fileStartDate = attRecordParam.getRecaldate();
        }
        AttStateInfoInitModel attStateInfoInitModel = new AttStateInfoInitModel();
        attStateInfoInitModel.setFileBoId(saveEntity.getLong("boid"));
        attStateInfoInitModel.setAllowReAccountTime(fileStartDate);
        attStateInfoInitModelArrayList.add(attStateInfoInitModel);
    }

    /**
     * 更新考勤档案
     *
     * @param modifyAttFileParam 更新数据 动态实体
     */
    public void updateAttFile(ModifyAttFileParam modifyAttFileParam) {
        // The file entities and main BO id both come from the param. Null or empty input returns.
        DynamicObject[] fileEntities = modifyAttFileParam.getFileEntities();
        Long mainBoId = modifyAttFileParam.getMainBoId();
        if (fileEntities == null || fileEntities.length == 0) {
            return;
        }
        // Each entity is copied into a new instance of its own entity type, and every step below
        // works on those instances rather than on the array passed in.
        DynamicObject[] newFileEntities = new DynamicObject[fileEntities.length];
        for (int i = 0; i < newFileEntities.length; i++) {
            newFileEntities[i] = (DynamicObject) fileEntities[i].getDataEntityType().createInstance();
        }
        for (int i = 0; i < newFileEntities.length; i++) {
            HRDynamicObjectUtils.copy(fileEntities[i], newFileEntities[i]);
        }
        fileEntities = newFileEntities;
        // The cert ids are split under the keys "delete" and "add", which are read inside the
        // transaction to release and then apply person certs.
        Map<String, List<Long>> updateCertDealId = AttFileCertService.getUpdateCertDealId(Arrays.asList(fileEntities));
        // 收集员工ID
        Set<Long> employeeIds = Arrays.stream(fileEntities)
                .map(data -> WTCDynamicObjectUtils.getBaseDataId(data, "employee"))
                .collect(Collectors.toSet());
        Date startDate = WTCHisServiceHelper.getMinEndDate();
        Date endDate = WTCHisServiceHelper.getMaxEndDate();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        Map<Long, Date> boIdEndDateMap = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> needReviseList = Lists.newArrayListWithExpectedSize(16);
        boolean ifHandleStopAtt = false;
        for (DynamicObject fileEntity : fileEntities) {
            Date entityStartDate = fileEntity.getDate("bsed");
            Date entityEndDate = fileEntity.getDate("bsled");
            // As in addAttFile, the employment reference is cut down to an object that carries
            // only its id.
            if (fileEntity.getLong("empposorgrel.id") != 0L) {
                DynamicObject emptyDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                emptyDynamicObject.set("id", fileEntity.getLong("empposorgrel.id"));
                fileEntity.set("empposorgrel", emptyDynamicObject);
            }
            if (entityStartDate != null && startDate.before(entityStartDate)) {
                startDate = entityStartDate;
            }
            if (entityEndDate != null && endDate.after(entityEndDate)) {
                endDate = entityEndDate;
            }
            // A file whose tag has the ATT_STOP attendance status ends on the day before its bsed.
            // For example, bsed day 15 gives enddate day 14. The boid is remembered with that
            // date, and ifHandleStopAtt is raised so that older versions are updated too.
            if (entityStartDate != null && AttStatusEnum.ATT_STOP.getCode()
                    .equals(fileEntity.get("atttag.attendstatus"))) {
                ifHandleStopAtt = true;
                Date reviseEndDate = HRDateTimeUtils.addDay(entityStartDate, -1);
                fileEntity.set("enddate", reviseEndDate);
                boIdEndDateMap.put(fileEntity.getLong("boid"), reviseEndDate);
            }
            // Every copy is flagged as non-current before it goes to version creation.
            fileEntity.set("iscurrentversion", false);
        }
        // Versions are created under the first entity's extend name. A null or empty result
        // returns before any cert, schedule or revise work.
        String extendName = fileEntities[0].getDataEntityType().getExtendName();
        HrApiResponse<HisCreateVersionReturnData> response = WTCCommonHisService.createDataVersions(
                Lists.newArrayList(fileEntities), extendName, Boolean.FALSE);
        if(response.getData() == null || WTCCollections.isEmpty(response.getData().getDataList())) {
            return;
        }
        Set<Long> fileBoIds = Arrays.stream(fileEntities).map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        // All versions of the affected employees are reloaded and grouped by boid, so the
        // stop-attendance step can reach the older versions of each file.
        List<DynamicObject> personAttFileList = AttFileFormUtils.queryAttListByPersonIdSet(employeeIds);
        Map<Long, List<DynamicObject>> attBoIdMap = personAttFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // This runs only when a stop-attendance file is present. Each non-current version of such
        // a boid takes the stop end date and is queued once; the list contains check keeps a boid
        // that appears twice from queueing its versions twice.
        if (ifHandleStopAtt) {
            // 停考勤时修改该档案非当前版本的截止日期
            for (DynamicObject fileEntity : fileEntities) {
                List<DynamicObject> boList = attBoIdMap.get(fileEntity.getLong("boid"));
                if (WTCCollections.isNotEmpty(boList)) {
                    boList.forEach(dy -> {
                        if (!dy.getBoolean("iscurrentversion") && !needReviseList.contains(dy)) {
                            if (boIdEndDateMap.get(dy.getLong("boid")) != null) {
                                dy.set("enddate", boIdEndDateMap.get(dy.getLong("boid")));
                                needReviseList.add(dy);
                            }
                        }
                    });
                }
            }
        }
        // The versions of the touched boids, as this lookup returns them with false passed, become
        // the version input of the schedule cut.
        List<DynamicObject> attFileByFileList = AttFileCoreDataService.getInstance().getAttFileByFileBoId(fileBoIds, false);
        // Cert release and apply, the cut of every schedule type with checks under mainBoId,
        // revision and confirm invalidation, and the exception update all share one transaction. A
        // failure is logged at warn, rolled back and rethrown as a KDBizException.
        TXHandle tx = TX.required();
        try {
            List<Long> delGlobalPersonIds = updateCertDealId.get("delete");
            CertService.certControl("wtp", "wtp_attfilebase", delGlobalPersonIds, CertControlType.VALIDATORANDRELEASE);
            List<Long> addGlobalPersonIds = updateCertDealId.get("add");
            CertService.certControl("wtp", "wtp_attfilebase", addGlobalPersonIds, CertControlType.VALIDATORANDAPPLIED);
            // 全部排班切割
            AttFileScheduleCutParam attFileScheduleCutParam = new AttFileScheduleCutParam();
            attFileScheduleCutParam.setFileVersionMap(attFileByFileList);
            attFileScheduleCutParam.setUpdateScheduleEnumSet(null);
            attFileScheduleCutParam.setCheck(true);
            attFileScheduleCutParam.setMainBoId(mainBoId);
            AttFileServiceImpl.getInstance().cutAllBaseAndRuleSchedule(attFileScheduleCutParam);
            // 修订截止日期变化的版本、作废确认记录、更新异常信息
            if (WTCCollections.isNotEmpty(needReviseList)) {
                DynamicObject[] needRevise = new DynamicObject[needReviseList.size()];
                needReviseList.toArray(needRevise);
                attFileRevise(needRevise);
                invalidAttConfirmData(needRevise);
            }
            updateException(fileEntities);
        } catch (Throwable throwable) {
            LOG.warn("AttFileServiceImpl.updateAttFile.warn", throwable);
            tx.markRollback();
            throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
        } finally {
            if (tx != null) {
                tx.close();
            }
        }
    }

    /**
     * 修改考勤档案后更新异常信息并删除排班数据
     *
     * @param fileEntities 更新后考勤档案
     */
    private void updateException(DynamicObject[] fileEntities) {
        // 更新异常信息
        List<Long> fileBoIdList =
                Arrays.stream(fileEntities).map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        // Account-to dates are mapped by file boid. Rows with a null account-to are dropped, and
        // the first row wins on duplicates. Files with no state info skip the exception marking
        // but still reach the roster deletion below.
        List<AttStateInfoBO> attStateInfoBOS =
                AttStateInfoService.getInstance().queryAttStateInfoByBoid(fileBoIdList);
        if (!CollectionUtils.isEmpty(attStateInfoBOS)) {
            Map<Long, Map<String, Object>> fileBoIdWtteDyMap =
                    Maps.newHashMapWithExpectedSize(fileEntities.length);
            List<Long> needUpdateFileBoIdList = Lists.newArrayListWithExpectedSize(fileEntities.length);
            Map<Long, Date> accountToMap =
                    attStateInfoBOS.stream().filter(arg -> arg.getAccountTo() != null).collect(Collectors
                            .toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getAccountTo,
                                    (oldValue, newValue) -> oldValue));
            // Only LEAVE or SHIFT tagged files whose account-to date is on or after bsed are
            // marked, with an exception range from bsed to the account-to date. For example, bsed
            // day 5 and accounted to day 12 gives a range of day 5 to day 12, while accounted to
            // day 4 marks nothing.
            for (DynamicObject file : fileEntities) {
                Long fileBoId = file.getLong("boid");
                Date bsed = file.getDate("bsed");
                Date accountToDate = accountToMap.get(fileBoId);
                if ((AttendEnum.LEAVE.getId().equals(file.getLong("atttag.id")) ||
                        AttendEnum.SHIFT.getId().equals(file.getLong("atttag.id"))) && accountToDate != null
                        && bsed != null && accountToDate.getTime() >= bsed.getTime()) {
                    Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
                    newWtteDyMap.put("isinfoexc", Boolean.TRUE);
                    newWtteDyMap.put("excstartdate", bsed);
                    newWtteDyMap.put("excenddate", accountToDate);
                    fileBoIdWtteDyMap.put(fileBoId, newWtteDyMap);
                    needUpdateFileBoIdList.add(fileBoId);
                }
            }
            if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
                AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
            }
        }

        // 删除离职档案截止日期次日的排班数据
        Map<Long, Map<Date, Date>> stopAttFileMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
        // For each LEAVE tagged file that has an end date, roster data is removed from the day
        // after that end date. It is passed as a map whose single key and value are both that day:
        // enddate day 20 gives day 21 to day 21.
        for (DynamicObject fileEntity : fileEntities) {
            // 构造考勤档案删除信息
            if (fileEntity.getDate("enddate") != null
                    && AttendEnum.LEAVE.getId().equals(WTCDynamicObjectUtils.getBaseDataId(fileEntity, "atttag"))) {
                long fileBoId = fileEntity.getLong("boid");
                Date endDate = fileEntity.getDate("enddate");
                Date afterEndDateFirstDate = WTCDateUtils.addDays(endDate, 1);
                stopAttFileMap.put(fileBoId, ImmutableMap.of(afterEndDateFirstDate, afterEndDateFirstDate));
            }
        }
        if (WTCCollections.isNotEmpty(stopAttFileMap)) {
            WTCRosterService.deleteRosterData(stopAttFileMap);
        }
    }

    /**
     * An empty version map returns. A null or empty type set means every schedule config is
     * processed. Schedules for all boids are queried once per type, and a type with no schedules
     * is skipped.
     */
    public void cutAllBaseAndRuleSchedule(AttFileScheduleCutParam attFileScheduleCutParam) {
        if (WTCCollections.isEmpty(attFileScheduleCutParam.getFileVersionMap())) {
            return;
        }
        Set<AttFileScheduleConfig> updateScheduleEnumSet = attFileScheduleCutParam.getUpdateScheduleEnumSet();
        if (updateScheduleEnumSet == null || updateScheduleEnumSet.isEmpty()) {
            updateScheduleEnumSet = Arrays.stream(AttFileScheduleConfig.values()).collect(Collectors.toSet());
        }
        Map<Long, List<DynamicObject>> fileVersionMap = attFileScheduleCutParam.getFileVersionMap();

        Set<Long> attFileBoIdSet = new HashSet<>(attFileScheduleCutParam.getFileVersionMap().keySet());
        for (AttFileScheduleConfig scheduleEnum : updateScheduleEnumSet) {
            List<DynamicObject> updateScheduleList = Lists.newArrayListWithExpectedSize(fileVersionMap.size());
            List<DynamicObject> addScheduleList = Lists.newArrayListWithExpectedSize(fileVersionMap.size());
            Map<Long, List<DynamicObject>> fileBoIdScheduleMap = queryAttFileScheduleByAttFileIdAndDay(attFileBoIdSet, scheduleEnum);
            if (WTCCollections.isEmpty(fileBoIdScheduleMap)) {
                continue;
            }
            // Boids with versions but no schedules of this type are skipped. Both lists are sorted
            // by start date in place, which also reorders the lists held in the caller's map,
            // because cutSchDataByFileList depends on walking versions in bsed order.
            for (Map.Entry<Long, List<DynamicObject>> entry : fileVersionMap.entrySet()) {
                Long attFileBoId = entry.getKey();
                List<DynamicObject> fileList = entry.getValue();
                List<DynamicObject> scheduleDyList = fileBoIdScheduleMap.get(attFileBoId);
                if (WTCCollections.isEmpty(scheduleDyList)) {
                    continue;
                }
                // 排序
                fileList.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
                scheduleDyList.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
                cutSchDataByFileList(fileList, scheduleDyList, updateScheduleList, addScheduleList);
            }
            // For each type, new rows are saved and checked before updated rows. Each call stores
            // its own check message.
            saveSchAndCheck(scheduleEnum, addScheduleList, attFileScheduleCutParam);
            saveSchAndCheck(scheduleEnum, updateScheduleList, attFileScheduleCutParam);
        }
    }

    /**
     * An empty list returns. Otherwise the rows are saved through the time-line service. When
     * checking is on, work-schedule rows and period rows, told apart by entity name prefix, are
     * validated, and their messages are joined by a newline.
     */
    private void saveSchAndCheck(AttFileScheduleConfig scheduleEnum, List<DynamicObject> updateScheduleList,
                                 AttFileScheduleCutParam attFileScheduleCutParam) {
        if (WTCCollections.isEmpty(updateScheduleList)) {
            return;
        }
        WTCTimeLineService.getInstance()
                .saveTimeSegment(scheduleEnum.getPageNumber(), updateScheduleList.toArray(new DynamicObject[0]));
        if (attFileScheduleCutParam.isCheck()) {
            String errMsg = "";
            List<DynamicObject> workSchList = updateScheduleList.stream()
                    .filter(dy -> dy.getDataEntityType().getName()
                            .startsWith(AttFileScheduleConfig.WS.getPageNumber())).collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(workSchList)) {
                List<Long> attFileBoIdList = updateScheduleList.stream()
                        .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
                        .collect(Collectors.toList());
                Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIdList.size());
                for (DynamicObject workSch : workSchList) {
                    long wsId = WTCDynamicObjectUtils.getBaseDataId(workSch, AttFileScheduleConfig.WS.getKey());
                    AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
                    attFileWorkSchCheckReq.setScheduleId(wsId);
                    attFileWorkSchCheckReq.setStartDate(workSch.getDate("startdate"));
                    Date bsled = workSch.getDate("enddate");
                    attFileWorkSchCheckReq.setEndDate(bsled);
                    // A work-schedule segment counts as the latest when its end date is null or
                    // equals the maximum end date.
                    if (bsled == null || bsled.compareTo(WTCDateUtils.getMaxEndDate()) == 0) {
                        attFileWorkSchCheckReq.setLatest(true);
                    }
                    // Check requests are grouped by the file boid each row points to, and that
                    // grouping is the key of the validation call.
                    List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap
                            .computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(workSch, "attfileid"), key -> Lists.newArrayList());
                    attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
                }

                if (WTCCollections.isNotEmpty(workSchCheckReqsMap)) {
                    Map<Long, AttFileWorkSchCheckRes> validateResMap = AttFileWorkScheduleService.getInstance()
                            .checkAttFileWorkSchedule(workSchCheckReqsMap);
                    // The empty second map is passed through unchanged. The validation result is
                    // turned into the message text.
                    errMsg = AttFileScheduleService.getInstance().getValidateResMapStr(validateResMap, Collections.emptyMap());
                }
            }
            List<DynamicObject> attPeriodList = updateScheduleList.stream()
                    .filter(dy -> dy.getDataEntityType().getName()
                            .startsWith(AttFileScheduleConfig.PERIOD.getPageNumber())).collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(attPeriodList)) {
                Set<Long> fileBoIds = attPeriodList.stream()
                        .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
                String periodMsg = AttFileScheduleCheckService.getInstance().attPeriodSerialCheck(fileBoIds);
                if (HRStringUtils.isNotEmpty(periodMsg)) {
                    if (HRStringUtils.isNotEmpty(errMsg)) {
                        errMsg = String.join("\n", errMsg, periodMsg);
                    } else {
                        errMsg = periodMsg;
                    }
                }
            }

            // A non-empty message is put in the distributed cache under "schedule_Msg" plus the
            // main BO id, for 120 seconds. The add and update calls for each type, and later
            // types, write the same key, so the last non-empty message is the one kept.
            if (HRStringUtils.isNotEmpty(errMsg)) {
                String key = "schedule_Msg"+attFileScheduleCutParam.getMainBoId();
                String cacheKey = WTCCacheUtils.getKey("wtp", key);
                DistributeSessionlessCache redis = WTCCacheUtils.getCache();
                redis.put(cacheKey, errMsg, 120, TimeUnit.SECONDS);
            }
        }
    }


    /**
     * For each version in bsed order, every overlapping schedule row is handled. A row ending on
     * or before the version's bsled is pointed at this version, its start raised to bsed if
     * earlier, and queued as an update only if something changed. A row running past bsled
     * produces a new row for this version, from the later of its start and bsed up to bsled, while
     * the original stays for the next version. Trace: versions day 1 to 10 and day 11 to max, row
     * day 5 to 20. The first gives a new row day 5 to 10; the second moves the original to start
     * day 11.
     */
    private void cutSchDataByFileList(List<DynamicObject> fileList, List<DynamicObject> scheduleDyList,
                                      List<DynamicObject> updateScheduleList, List<DynamicObject> addScheduleList) {
        for (DynamicObject fileVerDy : fileList) {
            List<DynamicObject> resultScheduleDyList = scheduleDyList.stream()
                    .filter(scheduleDy -> judgeIfIntersect(scheduleDy, fileVerDy))
                    .collect(Collectors.toList());
            if (WTCCollections.isEmpty(resultScheduleDyList)) {
                continue;
            }
            Date fileBsed = fileVerDy.getDate("bsed");
            Date fileBsled = fileVerDy.getDate("bsled");
            long attFileVId = fileVerDy.getLong("id");
            for (DynamicObject currentScheduleDy : resultScheduleDyList) {
                String attendStatus = currentScheduleDy.getString("attendstatus");
                Date schStartDate = currentScheduleDy.getDate("startdate");
                Date schEndDate = currentScheduleDy.getDate("enddate");
                if (!schEndDate.after(fileBsled)) {
                    boolean isUpdate = false;
                    if (attFileVId != WTCDynamicObjectUtils.getBaseDataId(currentScheduleDy, "attfilevid") ||
                            !StringUtils.equals(attendStatus, fileVerDy.getString("atttag.attendstatus"))) {
                        currentScheduleDy.set("attendstatus", fileVerDy.getString("atttag.attendstatus"));
                        currentScheduleDy.set("attfilevid", WTCDynamicObjectUtils.getDy("wtp_attfilebase", fileVerDy.getLong("id")));
                        isUpdate = true;
                    }
                    if (schStartDate.before(fileBsed)) {
                        currentScheduleDy.set("startdate", fileBsed);
                        isUpdate = true;
                    }
                    if (isUpdate) {
                        updateScheduleList.add(currentScheduleDy);
                    }
                } else {
                    // The new row copies everything except id, createtime and creator, so it is
                    // saved as a separate record.
                    DynamicObject newSchDy = (DynamicObject) currentScheduleDy.getDataEntityType().createInstance();
                    HRDynamicObjectUtils.copy(currentScheduleDy, newSchDy, Sets.newHashSet("id", "createtime", "creator"));
                    newSchDy.set("attendstatus", fileVerDy.getString("atttag.attendstatus"));
                    newSchDy.set("attfilevid", WTCDynamicObjectUtils.getDy("wtp_attfilebase", fileVerDy.getLong("id")));
                    if (!schStartDate.before(fileBsed)) {
                        newSchDy.set("enddate", fileBsled);
                    } else {
                        newSchDy.set("startdate", fileBsed);
                        newSchDy.set("enddate", fileBsled);
                    }
                    addScheduleList.add(newSchDy);
                }
            }
        }
    }

    /**
     * Both ranges are closed and compared by epoch milliseconds, so touching ends overlap: a
     * schedule ending day 10 and a version starting day 10 intersect. Null dates are not handled
     * here.
     */
    private boolean judgeIfIntersect(DynamicObject currentScheduleDy, DynamicObject file) {
        return currentScheduleDy.getDate("startdate").getTime()
                <= file.getDate("bsled").getTime()
                && currentScheduleDy.getDate("enddate").getTime()
                >= file.getDate("bsed").getTime();
    }

    private void setVidAndAttendStatus(DynamicObject newScheduleDy, DynamicObject fileVidDy) {
        if (fileVidDy != null) {
            HRBaseServiceHelper attFileServiceHelper =
                    new HRBaseServiceHelper("wtp_attfilebase");
            DynamicObject attFile = attFileServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(fileVidDy, attFile);
            attFile.set("id", fileVidDy.get("id"));
            newScheduleDy.set("attfilevid", attFile);
            newScheduleDy.set("attendstatus", fileVidDy.getString("atttag.attendstatus"));
        }
    }

    private DynamicObject getFileVidDy(Date startDate, Date endDate, List<DynamicObject> fileList) {
        for (DynamicObject dy : fileList) {
            if (dy.getDate("bsed").getTime() <= startDate.getTime()
                    && dy.getDate("bsled").getTime() >= endDate.getTime()) {
                return dy;
            }
        }
        return null;
    }

    private DynamicObject addPlanScheduleBo(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper,
                                            DynamicObject copyFrom, Date startDate, Date endDate) {
        DynamicObject newScheduleBoDy = scheduleServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(copyFrom, newScheduleBoDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
        DynamicObject fileVidDy = getFileVidDy(startDate, endDate, fileList);
        setVidAndAttendStatus(newScheduleBoDy, fileVidDy);
        newScheduleBoDy.set("startdate", startDate);
        newScheduleBoDy.set("enddate", endDate);
        newScheduleBoDy.set("boid", null);
        newScheduleBoDy.set("id", null);
        newScheduleBoDy.set("sourcevid", null);
        return newScheduleBoDy;
    }

    /**
     * 根据考勤档案BOID查询排班
     */
    private Map<Long, List<DynamicObject>> queryAttFileScheduleByAttFileIdAndDay(Set<Long> attFileBoIdSet, AttFileScheduleConfig scheduleEnum) {
        // Only the file boids are set, with loading enabled, so every schedule of those files for
        // the given type comes back, keyed by file boid.
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attFileBoIdSet);
        queryParam.setLoad(Boolean.TRUE);
        Map<Long, List<DynamicObject>> fileBoIdScheduleMap =
                AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, queryParam);
        return fileBoIdScheduleMap;
    }

    /**
     * 保存考勤档案信息表
     *
     * @param dys 考勤档案动态实体
     */
    public void saveAttInfo(DynamicObject[] dys) {
        // Null or empty input returns. So does an entity type without a qtfirsteffectdate
        // property, so types without that field never write wtp_attinfo rows.
        if ((dys == null) || (dys.length == 0)) {
            return;
        }
        if (!dys[0].getDataEntityType().getProperties().containsKey("qtfirsteffectdate")) {
            return;
        }
        HRBaseServiceHelper attInfo = new HRBaseServiceHelper("wtp_attinfo");
        List<DynamicObject> attInfoOpDyn = Lists.newArrayListWithExpectedSize(dys.length);
        // For each boid, the first version in input order with a non-null qtfirsteffectdate gives
        // one row holding file, employee and earliest date. Boids where no version has that date
        // get no row.
        Map<Long, List<DynamicObject>> attInfoGroup = Arrays.stream(dys).collect(Collectors.groupingBy(dyn1 -> dyn1.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> entry : attInfoGroup.entrySet()) {
            List<DynamicObject> attFileList = entry.getValue().stream().
                    filter(dy1 -> null != dy1.getDate("qtfirsteffectdate")).collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(attFileList)) {
                DynamicObject dy = attFileList.get(0);
                DynamicObject dyn = attInfo.generateEmptyDynamicObject();
                dyn.set("attfile", dy.getLong("boid"));
                dyn.set("employee", dy.getLong("employee.id"));
                dyn.set("qtearliestdate", dy.getDate("qtfirsteffectdate"));
                attInfoOpDyn.add(dyn);
            }
        }
        if (WTCCollections.isNotEmpty(attInfoOpDyn)) {
            // The rows are saved through a local save operation. The variables notCheck,
            // PERM_IGNORE_CHECKAPP, ishasright and skipCheckDataPermission are set to true for it.
            HRMPOperationServiceImpl im = new HRMPOperationServiceImpl("wtp_attinfo");
            OperateOption operateOption = OperateOption.create();
            Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramMap.put("notCheck",Boolean.TRUE.toString());
            paramMap.put("PERM_IGNORE_CHECKAPP", Boolean.TRUE.toString());
            operateOption.getVariables().putAll(paramMap);
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            im.localInvokeOperation("save", attInfoOpDyn.toArray(new DynamicObject[0]), operateOption);
        }
    }

    /**
     * 调整考勤档案和排班的考勤组织
     *
     * @param orgId 考勤组织ID
     * @param boIds 考勤档案BOID
     */
    public void adjust(Long orgId, List<Long> boIds) {
        // Only the bos returned by the check service, called with FALSE and TRUE, get the new org
        // and are revised. When none are returned, schedules are left unchanged as well.
        LOG.info("AttFileServiceImpl#adjust# start orgId:{},boIds:{}", orgId, boIds);
        List<DynamicObject> needCheckBos = AttFileCheckService.getInstance().getNeedCheckBos(boIds, Boolean.FALSE,
                Boolean.TRUE);
        if (CollectionUtils.isEmpty(needCheckBos)) {
            return;
        }
        needCheckBos.forEach(file -> file.set("org", orgId));
        AttFileServiceImpl.getInstance().attFileRevise(needCheckBos.toArray(new DynamicObject[0]));
        // 查询出并设置排班
        AttFileScheduleConfig[] fileScheduleEnums = AttFileScheduleConfig.values();
        // Schedules are loaded for every boid passed in, not only the checked ones, and are saved
        // per schedule type with the new org.
        for (AttFileScheduleConfig schedule : fileScheduleEnums) {
            AttFileScheduleQueryParam scheduleQueryParam = new AttFileScheduleQueryParam();
            scheduleQueryParam.setFileBoIdSet(new HashSet<>(boIds));
            scheduleQueryParam.setLoad(Boolean.TRUE);
            List<DynamicObject> attFileScheduleDys = AttFileScheduleServiceImpl.getInstance()
                    .queryAttFileScheduleByList(schedule, scheduleQueryParam);
            if (!CollectionUtils.isEmpty(attFileScheduleDys)) {
                attFileScheduleDys.forEach(file -> file.set("org", orgId));
                AttFileServiceImpl.getInstance().attFileRevise(attFileScheduleDys.toArray(new DynamicObject[0]), schedule);
            }
        }
        LOG.info("AttFileServiceImpl#adjust# end.");
    }


    /**
     * 查询某段时间内的出差单
     *
     * @param param 查询参数
     * @return 出差单集合
     */
    public List<DynamicObject> queryTpBillData(BusitripBillQueryParam param) {
        // Null param or no boids returns an empty list without any call. A missing invalid flag
        // defaults to FALSE and an empty status set to fillBillStatus before the first call.
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtam", "ITpBillService",
                                "defaultQuery", new Object[]{param});
                // The second call reuses the same param, now set to invalid with the invalid
                // status set. The caller's param keeps these values afterwards. Both results are
                // concatenated without de-duplication, and a null first result becomes an empty
                // list.
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtam", "ITpBillService",
                                "defaultQuery", new Object[]{param});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return result;
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("出差单", "AttFileServiceImpl_3", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }


    /**
     * 查询某段时间内的休假单
     *
     * @param param 查询参数
     * @return 休假单集合
     */
    public List<DynamicObject> queryVaBillData(VaBillQueryParam param) {
        // Leave bills follow the same two-pass flow through the wtabm leave bill service. The
        // param is left in its invalid-pass state, and results are not de-duplicated.
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtabm", "IVaBillService",
                                "defaultQuery", new Object[]{param});
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtabm", "IVaBillService",
                                "defaultQuery", new Object[]{param});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return result;
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("休假单", "AttFileServiceImpl_5", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }


    /**
     * 查询某段时间内的加班单
     *
     * @param param 查询参数
     * @return 加班单集合
     */
    public List<DynamicObject> queryOtBillData(OtBillQueryParam param) {
        // Overtime bills follow the same two-pass flow through the wtom overtime bill service. A
        // failure names the overtime bill in its message.
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtom", "IOtBillService",
                                "defaultQuery", new Object[]{param});
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtom", "IOtBillService",
                                "defaultQuery", new Object[]{param});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return result;
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("加班单", "AttFileServiceImpl_4", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }


    /**
     * 查询某段时间内的补签单
     *
     * @param param 查询参数
     * @return 补签单集合
     */
    public List<DynamicObject> querySignCardData(SupSignBillQueryParam param) {
        // Supplementary sign bills follow the same two-pass flow through the wtpm sign card bill
        // service. The param keeps the invalid settings afterwards.
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtpm", "ISignCardBillService",
                                "defaultQuery", new Object[]{param});
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtpm", "ISignCardBillService",
                                "defaultQuery", new Object[]{param});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return result;
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("补签单", "AttFileServiceImpl_6", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }


    /**
     * 查询原始卡
     *
     * @param attFileBoIds   考勤档案BOID集
     * @param selectProperties 单据字段
     */
    public List<DynamicObject> querySignCardsData(Set<Long> attFileBoIds, String selectProperties) {
        // An empty boid set returns an empty list. Otherwise one call fetches the raw cards with
        // the given fields. There is no invalid pass, and failures are logged at warn before being
        // rethrown.
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return new ArrayList<>();
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtpm", "ISignCardService",
                            "querySignCards", new Object[]{attFileBoIds, selectProperties});
            return result;
        } catch (Exception ex) {
            String kdString = ResManager.loadKDString("原始卡", "AttFileServiceImpl_7", "wtc-wtp-business",
                    new Object[0]);
            String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                    "wtc-wtp-business", new Object[]{kdString});
            LOG.warn(err, ex);
            throw new KDBizException(err);
        }
    }


    public void updateSettleInfo(Set<Long> attFileBoIds, Long orgId) {
        // Nothing happens unless there are boids and an org. A remote failure is logged and
        // rethrown with a localized settle-info message.
        if (!CollectionUtils.isEmpty(attFileBoIds) && orgId != null) {
            try {
                WTCServiceHelper.invokeBizService("wtc", "wtte", "ISettleInfoService",
                        "updateSettleInfo", new Object[]{attFileBoIds, orgId});
            } catch (Exception ex) {
                String err = ResManager.loadKDString("更新结算信息考勤管理组织失败。", "AttFileServiceImpl_9", "wtc-wtp-business"
                , new Object[0]);
                LOG.warn("updateSettleInfo.warn", ex);
                throw new KDBizException(err);
            }
        }
    }

    /**
     * 考勤档案复职、已恢复在职时，回滚考勤档案至正常版本
     */
    public String resignRollBackAttFile(List<DynamicObject> attFileBoDys) {
        // The map goes from file boid to employee, and the later entry wins on a duplicate boid.
        // The steps run in a fixed order: files are rolled back and their schedules re-cut, then
        // period data, person certs, exception info and quota details follow. Nothing here opens a
        // transaction.
        Map<Long, Long> fileBoIdAndPersonIdMap = attFileBoDys.stream().
                collect(Collectors.toMap(dy -> dy.getLong("boid"),
                        dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"), (v1, v2) -> v2));
        if (LOG.isDebugEnabled()) {
            LOG.debug("resignRollBackAttFile.info：{}", fileBoIdAndPersonIdMap);
        }

        Map<String, Object> rollBackResult = rollBackFileToNormalAtt(new HashSet<>(fileBoIdAndPersonIdMap.keySet()));
        // 处理人员考勤周期
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, true, false);
        // 许可校验
        CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(fileBoIdAndPersonIdMap.values()),
                CertControlType.VALIDATORANDAPPLIED);

        // 重置异常信息
        Set<Long> attFileBoIds = fileBoIdAndPersonIdMap.keySet();
        rollBackExcInfo(new ArrayList<>(attFileBoIds));

        // 回滚定额明细
        QTLineDetailDBService.resignRollBackQtLineDetail(attFileBoIds);

        // rollbackFileOnly is present only when the schedule re-cut failed. Then the joined file
        // numbers become a localized message for the caller. Otherwise null is returned.
        Object rollbackFileOnly = rollBackResult.get("rollbackFileOnly");
        String allFileNumber = rollbackFileOnly == null ? "" : rollbackFileOnly + "";
        if (!WTCStringUtils.isEmpty(allFileNumber)) {
            return AttFileKDString.fileRollbackOnly(allFileNumber);
        }
        return null;
    }

    /**
     * Every boid with state info gets its exception flag cleared and both exception dates nulled.
     * The update list is the full input list, including boids that had no state info.
     */
    private void rollBackExcInfo(List<Long> fileBoIds) {
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(fileBoIds);
        if (!CollectionUtils.isEmpty(attStateInfoBOS)) {
            Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(attStateInfoBOS.size());
            List<Long> needUpdateFileBoIdList = new ArrayList<>(fileBoIds);
            for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
                Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
                newWtteDyMap.put("isinfoexc", Boolean.FALSE);
                newWtteDyMap.put("excstartdate", null);
                newWtteDyMap.put("excenddate", null);
                fileBoIdWtteDyMap.put(attStateInfoBO.getFileBoid(), newWtteDyMap);
            }
            if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
                AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
            }
        }
    }

    /**
     * 处理【再入职/恢复在职】人员
     * 1.回滚为正常版本档案
     * 2.切割该档案的全部排班，失败时返回档案编号
     *
     */
    private Map<String, Object> rollBackFileToNormalAtt(Set<Long> boIdSet) {
        // All versions of the boids are loaded, with beCurrent left null. An empty result returns
        // an empty map.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        QFilter qFilter = new QFilter("boid", "in", boIdSet);
        attFileQueryParam.setqFilter(qFilter);
        attFileQueryParam.setBeCurrent(null);
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);

        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isEmpty(attFiles)) {
            return result;
        }

        // Every loaded version is reset to the maximum end date first. So the on-job version
        // copied onto the current one below already carries it.
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (DynamicObject attFile : attFiles) {
            attFile.set("enddate", maxEndDate);
        }
        Map<Long, List<DynamicObject>> attFileByBoIdMap = attFiles.stream().collect(Collectors.groupingBy(item -> item.getLong("boid")));

        reviseAttFileVersionAndBo(attFileByBoIdMap, boIdSet);

        // Saving and deleting happen before the schedule cut, and a cut failure does not undo
        // them. It is only reported through the file numbers.
        List<DynamicObject> successAttFiles = updateAttFileForRevise(attFiles);

        boolean success = rollBackFileAllSchedule(successAttFiles);
        if (!success) {
            String allFileNumber = joinAttFileNumber(attFiles);
            result.put("rollbackFileOnly", allFileNumber);
        }
        return result;
    }

    private List<DynamicObject> updateAttFileForRevise(List<DynamicObject> attFiles) {
        //保存到数据库参数
        List<DynamicObject> saveAttFiles = new ArrayList<>(attFiles.size());
        List<Long> deleteAttFiles = new ArrayList<>(attFiles.size());
        // Versions tagged on-job and the current version are kept; every other version is deleted
        // by id. For example, on-job v1, a leave-tagged v2 and current v3 give save v1 and v3,
        // delete v2. Only the kept versions drive the schedule cut.
        for (DynamicObject attFileDy : attFiles) {
            if (WTCDynamicObjectUtils.getBaseDataId(attFileDy, "atttag") == PreDataAttend.PD_ON_JOB.longValue()
                    || attFileDy.getBoolean("iscurrentversion")) {
                saveAttFiles.add(attFileDy);
            } else {
                deleteAttFiles.add(attFileDy.getLong("id"));
            }
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        if (WTCCollections.isNotEmpty(saveAttFiles)) {
            hrBaseServiceHelper.save(saveAttFiles.toArray(new DynamicObject[0]));
        }
        if (WTCCollections.isNotEmpty(deleteAttFiles)) {
            hrBaseServiceHelper.delete(deleteAttFiles.toArray());
        }
        return saveAttFiles;
    }

    /**
     * 考勤档案回滚后切割该档案所有排班数据
     *
     * @param successAttFiles 回滚成功后的考勤档案
     */
    private boolean rollBackFileAllSchedule(List<DynamicObject> successAttFiles) {
        // 处理考勤档案下的其他排班
        try {
            // Every schedule type is cut against the kept versions, with checks on and no main BO
            // id set. Any exception is logged at warn and turned into false instead of being
            // rethrown.
            Map<Long, List<DynamicObject>> attFileByBoIdMap = successAttFiles.stream().collect(Collectors.groupingBy(item -> item.getLong("boid")));

            AttFileScheduleCutParam scheduleCutParam = new AttFileScheduleCutParam();
            scheduleCutParam.setCheck(true);
            scheduleCutParam.setFileVersionMap(attFileByBoIdMap);
            scheduleCutParam.setUpdateScheduleEnumSet(Sets.newHashSet(AttFileScheduleConfig.values()));
            this.cutAllBaseAndRuleSchedule(scheduleCutParam);
            return true;
        } catch (Exception ex) {
            LOG.warn("rollBackFileToNormalAtt only schedule err", ex);
            return false;
        }
    }

    private String joinAttFileNumber(List<DynamicObject> attFiles) {
        // Distinct file numbers are joined with commas, skipping nulls. The order comes from a
        // hash set and is not fixed. An empty list gives "".
        Set<String> attFileNumberSet = attFiles.stream().map(item -> item.getString("number")).collect(Collectors.toSet());
        if (WTCCollections.isNotEmpty(attFileNumberSet)) {
            return Joiner.on(",").skipNulls().join(attFileNumberSet);
        }
        return "";
    }

    private void reviseAttFileVersionAndBo(Map<Long, List<DynamicObject>> attFileByBoIdMap, Set<Long> boIdSet) {
        Iterator<Long> iterator = boIdSet.iterator();
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        Set<String> ignoreKeys = Sets.newHashSet("id", "iscurrentversion", "firstbsed", "hisversion");
        while (iterator.hasNext()) {
            Long boId = iterator.next();
            // Boids with no loaded versions are skipped. The rest sort their non-current on-job
            // versions by bsed, so the last element is the latest one.
            List<DynamicObject> attFileList = attFileByBoIdMap.get(boId);
            if (WTCCollections.isEmpty(attFileList)) {
                continue;
            }
            List<DynamicObject> sortedList = attFileList.stream()
                    .filter(item -> WTCDynamicObjectUtils.getBaseDataId(item, "atttag") == PreDataAttend.PD_ON_JOB.longValue()
                            && !item.getBoolean("iscurrentversion"))
                    .sorted(Comparator.comparing(item -> item.getDate("bsed")))
                    .collect(Collectors.toList());

            Optional<DynamicObject> dynOptional = WTCCollectionIndexUtil.getEleFromList(sortedList, sortedList.size() - 1);
            // When a latest on-job version exists, its bsled is set to the maximum end date. It is
            // then copied onto the current version, skipping id, iscurrentversion, firstbsed and
            // hisversion, and sourcevid records its id. Without a current version only the bsled
            // change is made.
            if (dynOptional.isPresent()) {
                DynamicObject reviseDy = dynOptional.get();
                reviseDy.set("bsled", maxEndDate);
                Optional<DynamicObject> first = attFileList.stream().filter(item -> item.getBoolean("iscurrentversion")).findFirst();
                if (first.isPresent()) {
                    DynamicObject dynamicObject = first.get();
                    HRDynamicObjectUtils.copy(reviseDy, dynamicObject, ignoreKeys);
                    dynamicObject.set("sourcevid", reviseDy.getLong("id"));
                }
            }
        }
    }

    /**
     * 查询有效单据时使用的单据状态
     *
     * @return 单据状态集合
     */
    public Set<String> fillBillStatus() {
        // The status codes "A" and "G" are joined with AUDIT_IN_WAY_STATUS. A new mutable set is
        // built on every call, so callers may store and change it.
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.add("A");
        billStatusSet.addAll(WTCBillConstans.AUDIT_IN_WAY_STATUS);
        billStatusSet.add("G");
        return billStatusSet;
    }

    /**
     * 查询作废单据时使用的单据状态
     *
     * @return 作废单据状态集合
     */
    private Set<String> fillBillStatusForInvalid() {
        // This set differs from fillBillStatus only in using AUDITING_STATUS in place of
        // AUDIT_IN_WAY_STATUS. It feeds the second, invalid-bill pass.
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.add("A");
        billStatusSet.addAll(WTCBillConstans.AUDITING_STATUS);
        billStatusSet.add("G");
        return billStatusSet;
    }

    /**
     * 查询某段时间内的调班单
     *
     * @param param 查询参数
     * @return 调班单集合
     */
    public List<DynamicObject> querySwsBillData(BusitripBillQueryParam param) {
        // Shift swap bills are fetched in one call through HRMServiceHelper's queryBill, with no
        // invalid pass. The invalid flag and status defaults are still written into the caller's
        // param.
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) HRMServiceHelper
                        .invokeBizService("wtc", "wts", "ISwsBillService",
                                "queryBill", new Object[]{param});
                return result;
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("调班单", "AttFileServiceImpl_10", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.warn("AttFileServiceImpl.querySwsBillData" + err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }

    /**
     * 按查询枚举调用对应单据服务，实时查询单据
     */
    public List<DynamicObject> queryBillForRealTimeDutyDate(BillQueryParam param, AttFileStopAttBillQueryEnum queryEnum) {
        // An empty list is returned only when the param is null, or has neither boids nor date
        // ranges; either one alone is enough to query. App, service and method all come from the
        // query enum, and its description names the bill in the error message.
        if (param == null || (CollectionUtils.isEmpty(param.getAttFileBoIdSet()) && WTCCollections.isEmpty(param.getBillQueryDateRangeParamList()))) {
            return new ArrayList<>(10);
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", queryEnum.getAppId(), queryEnum.getServiceName(),
                            queryEnum.getMethodName(), new Object[]{param});
            return result;
        } catch (Exception ex) {
            String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                    "wtc-wtp-business", new Object[]{queryEnum.getDescription().loadKDString()});
            LOG.warn("AttFileServiceImpl.queryBillForRealTimeDutyDate" + err, ex);
            throw new KDBizException(err);
        }
    }

    private Set<String> stopAttFileEffectBillStatus() {
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.addAll(WTCBillConstans.AUDIT_IN_WAY_STATUS);
        return billStatusSet;
    }

    /**
     * 查询某段时间内的批量休假单
     *
     * @param queryParam 批量休假单查询参数
     * @return 休假单集合
     */
    public List<DynamicObject> queryBatchVaBillData(VaBatchBillQueryParam queryParam) {
        // The defaults and the second-pass settings are written to the single param read from the
        // batch param, while the batch param is what is sent on both calls. The merged result is
        // de-duplicated by bill id.
        VaBillQueryParam param = queryParam.getSingleQueryParam();
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtabm", "IVaBatchBillService",
                                "queryRealTimeByDutyDate", new Object[]{queryParam});
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtabm", "IVaBatchBillService",
                                "queryRealTimeByDutyDate", new Object[]{queryParam});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return this.distinctBillById(result);
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("批量休假单", "AttFileServiceImpl_11", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }

    /**
     * 查询某段时间内的批量出差单
     *
     * @param queryParam 批量出差单查询参数
     * @return 出差单集合
     */
    public List<DynamicObject> queryBatchTpBillData(BusiTripBatchBillQueryParam queryParam) {
        // Batch business trip bills use the same flow through the wtam batch trip service, keeping
        // the first copy of each bill id.
        BusitripBillQueryParam param = queryParam.getSingleQueryParam();
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtam", "ITpBatchBillService",
                                "queryRealTimeByDutyDate", new Object[]{queryParam});
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtam", "ITpBatchBillService",
                                "queryRealTimeByDutyDate", new Object[]{queryParam});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return this.distinctBillById(result);
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("批量出差单", "AttFileServiceImpl_12", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }

    /**
     * 查询某段时间内的批量加班单
     *
     * @param queryParam 批量加班单查询参数
     * @return 加班单集合
     */
    public List<DynamicObject> queryBatchOtBillData(OtBatchBillQueryParam queryParam) {
        // Batch overtime bills use the same flow through the wtom batch overtime service, keeping
        // the first copy of each bill id.
        OtBillQueryParam param = queryParam.getSingleQueryParam();
        if (param != null && !CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            if (null == param.getInvalid()) {
                param.setInvalid(Boolean.FALSE);
            }
            if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
                param.setBillStatusSet(this.fillBillStatus());
            }
            try {
                List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtom", "IOtBatchBillService",
                                "queryRealTimeByDutyDate", new Object[]{queryParam});
                param.setInvalid(Boolean.TRUE);
                param.setBillStatusSet(fillBillStatusForInvalid());
                List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                        .invokeBizService("wtc", "wtom", "IOtBatchBillService",
                                "queryRealTimeByDutyDate", new Object[]{queryParam});
                result = result == null ? new ArrayList<>(10) : result;
                result.addAll(resultForInvalid);
                return this.distinctBillById(result);
            } catch (Exception ex) {
                String kdString = ResManager.loadKDString("批量加班单", "AttFileServiceImpl_13", "wtc-wtp-business",
                        new Object[0]);
                String err = ResManager.loadKDString("查询%s失败。", "AttFileServiceImpl_2",
                        "wtc-wtp-business", new Object[]{kdString});
                LOG.error(err, ex);
                throw new KDBizException(err);
            }
        }
        return new ArrayList<>(10);
    }

    /**
     * 按单据ID对单据集合去重
     *
     * @param dyList 单据集合
     * @return 去重后的单据集合
     */
    private List<DynamicObject> distinctBillById(List<DynamicObject> dyList) {
        // A null or empty list is returned as it is. The linked map keeps the first bill seen for
        // each id and the first-seen order, so valid-pass bills come before invalid-pass ones.
        if (CollectionUtils.isEmpty(dyList)) {
            return dyList;
        }
        Map<Long, DynamicObject> uniqueMap = new LinkedHashMap<>(dyList.size());
        for (DynamicObject dy : dyList) {
            uniqueMap.putIfAbsent(dy.getLong("id"), dy);
        }
        return new ArrayList<>(uniqueMap.values());
    }

    /**
     * 根据档案参数获取所有任职数据，并按员工分组
     *
     * @param attFileDyList 档案数据
     * @return 员工ID->任职数据集合
     */
    public Map<Long, List<DynamicObject>> getAssignmentMagMap(List<DynamicObject> attFileDyList) {
        // Zero assignment ids are dropped. When every file has none, the set is empty and the
        // overload applies no assignment filter.
        Set<Long> assignmentIds = attFileDyList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "assignment")).filter(id -> id != 0L).collect(Collectors.toSet());
        return getAssignmentMagMap(attFileDyList, assignmentIds);
    }

    /**
     * 根据档案参数获取所有任职数据，并按指定的任职ID过滤，再按员工分组
     *
     * @param attFileDyList 档案数据
     * @param assignmentIds 任职数据ID
     * @return 员工ID->任职数据集合
     */
    public Map<Long, List<DynamicObject>> getAssignmentMagMap(List<DynamicObject> attFileDyList, Set<Long> assignmentIds) {
        // The query covers the files' employees, primary assignments only, the admin org classify,
        // and assignment statuses "1" and "3". An assignment id filter is added only when the set
        // is non-empty.
        Set<Long> employeeIds = attFileDyList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        AssignmentMagQuery assignmentMagQuery = AssignmentMagQuery.of(employeeIds);
        assignmentMagQuery.setSelectFields("id,employee.id,assignment,assignment.id,startdate,enddate,assignment.isdeleted");
        assignmentMagQuery.setOrgTypeId(PreDataOtClassify.OTCLASSIFY_ADMINORG);
        assignmentMagQuery.setPrimary(true);
        if (!WTCCollections.isEmpty(assignmentIds)) {
            assignmentMagQuery.setAssignmentIds(assignmentIds);
        }
        assignmentMagQuery.setAssignmentStatus(Sets.newHashSet("1", "3"));
        return WTCAssignmentQuerySupport.queryAssignmentMagMapByEmployeeBoIds(assignmentMagQuery);
    }

}
