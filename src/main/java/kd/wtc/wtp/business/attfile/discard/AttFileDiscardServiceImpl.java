/*
 * Discards attendance files and checks whether a discard may go ahead. discardAttFileHandler
 * removes duplicate file boids and builds the "discard" event models. If any extension services
 * are registered, it runs each one on its own fixed thread pool and discards the files only when
 * every task succeeds. discardAttFile marks the file rows as discarded and rolls back each
 * affected employee's latest remaining file. It then saves the rows, marks confirm records
 * discarded and releases license control for employees left with no file. The check methods
 * collect messages per boid through addResultMsg, and checkDataHyperLinkClick opens the list that
 * matches a business-data code.
 */
package kd.wtc.wtp.business.attfile.discard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.integration.AttIntegrationServiceImpl;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.event.AttFileDiscardEventCallable;
import kd.wtc.wtp.business.attfile.event.AttFileEventServiceImpl;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.utils.ViewUtils;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;
import kd.wtc.wtp.common.model.file.event.AttFileAttFileEventMainModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

/**
 * @Description 档案废弃业务处理与校验
 */
public class AttFileDiscardServiceImpl {

    private static final Log LOG = LogFactory.getLog(AttFileDiscardServiceImpl.class);

    /**
     * Prefix for the pool name; a random UUID is appended on each call, so every discard run gets
     * a pool with a distinct name.
     */
    private static final String DISCARD_ATT_FILE_THREAD_POOL_NAME = "wtc_wtp_attfilediscard";

    /**
     * Returns the bean held by the application context, so callers share one managed instance
     * rather than constructing their own.
     */
    public static AttFileDiscardServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttFileDiscardServiceImpl.class);
    }
    

    /**
     * 档案废弃
     *
     * @param attFileDiscardCheckModel
     * @return
     */
    public List<Long> discardAttFileHandler(AttFileDiscardCheckModel attFileDiscardCheckModel) {
        // Duplicates are removed through a HashSet, so input order is lost; for example [5, 5, 7]
        // becomes two ids. This list is what the extension tasks receive and what the method may
        // return.
        List<Long> fileBoIds = new ArrayList<>(new HashSet<>(attFileDiscardCheckModel.getFileBoIds()));
        AttFileEventServiceImpl eventCoordinationService = AttFileEventServiceImpl.getInstance();
        // Builds, for the "discard" action, the sub-models grouped by key, the event info (holding
        // the extension service) for each key, and the main event models for the files.
        AttFileEventInitModel<IAttFileDiscardExpandService> attFileEventInitModel = eventCoordinationService.initEventMainModel(fileBoIds, "discard", IAttFileDiscardExpandService.class);
        Map<String, List<AttFileEventSubModel>> subModelMap = attFileEventInitModel.getSubModelMap();
        Map<String, AttFileEventInfoModel<IAttFileDiscardExpandService>> eventInfoModelMap = attFileEventInitModel.getEventInfoModelMap();
        List<AttFileAttFileEventMainModel> mainModelList = attFileEventInitModel.getMainModelList();
        // 业务动作扩展
        if (WTCCollections.isNotEmpty(subModelMap)) {
            // Events are started before any extension service is called.
            eventCoordinationService.startEventAndSubEvent(attFileEventInitModel);
            Map<IAttFileDiscardExpandService, List<AttFileEventSubModel>> iAttFileDiscardEventServiceMap = Maps.newHashMapWithExpectedSize(16);
            // A key with no event info, or whose info has no service, is skipped. Each service is
            // keyed by its own instance, so a second key that yields the same instance replaces
            // the earlier sub-model list.
            for (Map.Entry<String, List<AttFileEventSubModel>> entries : subModelMap.entrySet()) {
                List<AttFileEventSubModel> subModelList = entries.getValue();
                String key = entries.getKey();
                AttFileEventInfoModel<IAttFileDiscardExpandService> attFileEventInfoModel = eventInfoModelMap.get(key);
                if (attFileEventInfoModel == null) {
                    continue;
                }
                IAttFileDiscardExpandService attFileDiscardEventService = attFileEventInfoModel.getT();
                if (attFileDiscardEventService != null) {
                    iAttFileDiscardEventServiceMap.put(attFileDiscardEventService, subModelList);
                }
            }
            // The pool size equals the number of distinct services, so every extension task can
            // run at the same time.
            ThreadPool threadPool = ThreadPools.newFixedThreadPool(WTCStringUtils.joinStr(DISCARD_ATT_FILE_THREAD_POOL_NAME, UUID.randomUUID().toString()), iAttFileDiscardEventServiceMap.size());
            // 调用接口
            List<Future<Boolean>> submitFutureList = Lists.newArrayListWithExpectedSize(10);
            // Only submission is guarded here; a failure while submitting is rethrown as a
            // RuntimeException with a localized message, and no files are discarded.
            try {
                iAttFileDiscardEventServiceMap.forEach((k, value) -> {
                    AttFileDiscardEventCallable attFileDiscardEventCallable = new AttFileDiscardEventCallable(fileBoIds, k, value);
                    Future<Boolean> submit = threadPool.submit(attFileDiscardEventCallable);
                    submitFutureList.add(submit);
                });
            } catch (Exception e) {
                throw new RuntimeException(ResManager.loadKDString("档案废弃执行任务异常。", "AttFileDiscardServiceImpl_0", "wtc-wtp-business", new Object[0]), e);
            }
            // Futures are awaited in submission order. An exception from get stops waiting at
            // once, while a FALSE result marks failure but keeps waiting for the rest. A null or
            // TRUE result counts as success.
            boolean dataHandler = true;
            for (Future<Boolean> booleanFuture : submitFutureList) {
                Boolean aBoolean = null;
                try {
                    aBoolean = booleanFuture.get();
                } catch (Exception exception) {
                    LOG.warn(exception);
                    dataHandler = false;
                    break;
                }
                if (Boolean.FALSE == aBoolean) {
                    LOG.warn("submitFutureListFalse:{}", booleanFuture);
                    dataHandler = false;
                }
            }
            threadPool.close();
            // On success the files are discarded, every main event is set to SUCCESS and
            // persisted, and the deduplicated ids come back. On failure nothing is discarded and
            // an empty list is returned.
            if (dataHandler) {
                discardAttFile(attFileDiscardCheckModel);
                mainModelList.forEach(d -> d.setEventStatusEnum(EventStatusEnum.SUCCESS));
                eventCoordinationService.updateMainEventStatus(mainModelList);
                return fileBoIds;
            }
            return Collections.emptyList();
        } else {// 无扩展事件，只废弃档案
            // With no extension events the files are discarded straight away, and the deduplicated
            // ids are still returned.
            discardAttFile(attFileDiscardCheckModel);
            return fileBoIds;
        }
    }

    /**
     * 档案废弃
     *
     * @param attFileDiscardCheckModel
     */
    private void discardAttFile(AttFileDiscardCheckModel attFileDiscardCheckModel) {
        // Reads the model's own id list, not the deduplicated copy made by the caller.
        List<Long> fileBoIds = attFileDiscardCheckModel.getFileBoIds();
        List<DynamicObject> handlerData = Lists.newArrayListWithExpectedSize(fileBoIds.size());
        // 档案置为废弃状态
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIds));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        for (DynamicObject file : files) {
            file.set("usablestatus", "-1");
        }
        handlerData.addAll(files);
        // 人员档案回退
        Set<Long> lastBoIdSet = Sets.newHashSetWithExpectedSize(fileBoIds.size());
        // Employees who own the files being discarded; these are used both to find a file to roll
        // back and to decide on the license release.
        Set<Long> employeeList = files.stream().map(d -> d.getLong("employee.id")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam1 = new AttFileQueryParam(false);
        attFileQueryParam1.setProperties("boid,employee.id,startdate");
        // The same employees' other files, with the boids being discarded excluded, so a discarded
        // file is never picked as the rollback target.
        QFilter qFilter = new QFilter("employee", "in", employeeList);
        qFilter.and(new QFilter("boid", "not in", fileBoIds));
        attFileQueryParam1.setqFilter(qFilter);
        List<DynamicObject> employeeAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam1);
        Map<Long, List<DynamicObject>> employeeAttFileMap = employeeAttFileList.stream().collect(Collectors.groupingBy(d -> d.getLong("employee.id")));
        // For each employee the rows are sorted by ascending start date and the last one is taken.
        // For example, start dates S1 < S2 choose the boid of S2, the employee's latest remaining
        // file.
        for (Map.Entry<Long, List<DynamicObject>> entries : employeeAttFileMap.entrySet()) {
            List<DynamicObject> value = entries.getValue();
            if (WTCCollections.isNotEmpty(value)){
                value.sort(Comparator.comparing(d -> d.getDate("startdate")));
                DynamicObject dynamicObject = value.get(value.size() - 1);
                lastBoIdSet.add(dynamicObject.getLong("boid"));
            }
        }
        if (WTCCollections.isNotEmpty(lastBoIdSet)) {
            LOG.debug("discardAttFile.rollback.fileboids:{}", lastBoIdSet);
            // "ishasright" is set before the caller's option is merged in, and the
            // validation-ignore flag is set after the merge.
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", "true");
            option.mergeValue(attFileDiscardCheckModel.getOption());
            option.setVariableValue("wtc_ignore_resirollback_validate", "true");
            // Runs the "resigrollback" operation on wtp_attfilebase for the chosen boids. It runs
            // before the discarded rows are saved below.
            OperationResult operationResult = AttFileCoreDataService.getInstance().getOperationService().localInvokeOperation("resigrollback",
                    "wtp_attfilebase", lastBoIdSet.toArray(new Long[0]), option);
            // A failed rollback is only logged and the discard continues. A "rollbackFileOnly"
            // value in the custom data is turned into a message and stored on the caller's option.
            if (operationResult != null) {
                if (!operationResult.isSuccess()) {
                    LOG.info("discardAttFile.rollback.file.fail:{}", operationResult);
                }
                if (operationResult.getCustomData() != null) {
                    String rollbackFileOnly = (String) operationResult.getCustomData().get("rollbackFileOnly");
                    if (StringUtils.isNotEmpty(rollbackFileOnly)) {
                        attFileDiscardCheckModel.getOption().setVariableValue("rollbackFileOnly", AttFileKDString.fileRollbackOnly(rollbackFileOnly));
                    }
                }
            }
        }
        // Saves the rows marked "-1" above through the file revise service.
        AttFileServiceImpl.getInstance().attFileRevise(handlerData.toArray(new DynamicObject[0]));
        // 异动取消为废弃
        AttConfirmQueryServiceImpl.getInstance().updateDataStatusAttConfirmRecord(new QFilter("attfile", "in", fileBoIds),
                AttConfirmDataStatusEnum.DISCARD);
        // 调用证照接口释放人员
        Set<Long> relEmployeeIds = employeeList.stream().filter(emp -> !employeeAttFileMap.containsKey(emp)).collect(Collectors.toSet());
        if (WTCCollections.isNotEmpty(relEmployeeIds)) {
            CertService.certControlOfAttPerson("wtp", "wtp_attfilebase"
                    , relEmployeeIds, CertControlType.VALIDATORANDRELEASE);
        }
    }

    /**
     * 档案废弃校验
     *
     * @param dataEntities
     * @param attFileDiscardCheckModel
     * @param option
     * @return
     */
    public Map<Long, List<String>> checkDiscardFile(List<DynamicObject> dataEntities, AttFileDiscardCheckModel attFileDiscardCheckModel, OperateOption option) {
        // Empty input returns an empty map without any query.
        if (WTCCollections.isEmpty(dataEntities)) {
            return Collections.emptyMap();
        }
        // Each boid starts with an empty message list, so the result has a key for every submitted
        // file even when all checks pass.
        List<Long> boIdList = dataEntities.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        Map<Long, List<String>> resultMsgList = Maps.newHashMapWithExpectedSize(dataEntities.size());
        for (Long boId : boIdList) {
            resultMsgList.put(boId, new ArrayList<>());
        }
        // 档案是否已经废弃
        checkAttFileDiscard(dataEntities, resultMsgList);
        if (checkResultMsg(resultMsgList)) {
            return resultMsgList;
        }
        // 非协同层废弃时校验
        Map<Long, Long> boToLastBoMap = Collections.emptyMap();
        if (attFileDiscardCheckModel != null && !attFileDiscardCheckModel.isFromCoordination()) {
            // 是否是最新版本
            boToLastBoMap = checkAttFileLatestDiscardAuth(dataEntities, resultMsgList);
            if (checkResultMsg(resultMsgList)) {
                return resultMsgList;
            }
        }
        // 校验档案废弃权限
        if (!"fromcoordination".equals(option.getVariables().get("fromcoordination"))) {
            checkAttFileVersionAuth(dataEntities, resultMsgList);
        }
        if (checkResultMsg(resultMsgList)) {
            return resultMsgList;
        }
        if (WTCStringUtils.isEmpty((String) option.getVariables().get("fromcoordination"))) {
            samePersonOtherBoProcessNew(boToLastBoMap, dataEntities.stream().collect(Collectors.toMap(d -> d.getLong("boid"),
                    Function.identity(), (a, b) -> b)), resultMsgList, Maps.newHashMap());
        }
        // Here the lists hold only the warnings about the previous files.
        return resultMsgList;
    }

    // 1、档案当前版本是否已经废弃 针对的是当前唯一版本是否已废弃
    public void checkAttFileDiscard(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgList) {
        for (DynamicObject dataEntity : dataEntities) {
            if ("-1".equals(dataEntity.getString("usablestatus"))) {
                addResultMsg(resultMsgList, dataEntity.getLong("boid"), AttFileKDString.fileDiscarded());
            }
        }
    }

    // 2、只能废弃人员最新的档案
    public Map<Long, Long> checkAttFileLatestDiscardAuth(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgList) {
        Map<Long, Long> boToLastBoMap = Maps.newHashMapWithExpectedSize(dataEntities.size());
        // 查询档案最新版本及人员集合
        Set<Long> employeeIdSet = dataEntities.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        // One submitted entity per employee; when an employee appears twice, the later entity
        // wins, so only that one is checked below.
        Map<Long, DynamicObject> personAttFileMap = dataEntities.stream().collect(Collectors.toMap(d -> d.getLong("employee.id"), Function.identity(), (a, b) -> b));
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Loads the current versions of every file owned by these employees with the authorization
        // check off, so files outside the user's permission still count when finding the latest.
        attFileQueryParam.setqFilter(new QFilter("employee.id", "in", employeeIdSet));
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties("id,boid,name,number,startdate,employee.id");
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<Long, List<DynamicObject>> fileMapByPersonId = files.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("employee.id")));
        // 校验各个人的最新档案
        for (Map.Entry<Long, List<DynamicObject>> entryFile : fileMapByPersonId.entrySet()) {
            Long employeeId = entryFile.getKey();
            // Rows with a null or zero employee id are skipped.
            if (employeeId == null || employeeId == 0L) {
                continue;
            }
            long discardBoId = (personAttFileMap.get(employeeId)).getLong("boid");
            List<DynamicObject> filesByPerson = fileMapByPersonId.get(employeeId);
            // Ascending sort by start date and then reverse, so index 0 is the file with the
            // latest start date and index 1 the one before it.
            filesByPerson.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
            Collections.reverse(filesByPerson);
            DynamicObject lastFileDy = filesByPerson.get(0);
            long lastBoId = lastFileDy.getLong("boid");
            // 废弃的不是最新档案时提示
            if (discardBoId != lastBoId) {
                addResultMsg(resultMsgList, discardBoId, AttFileKDString.discardLastFile(lastFileDy.getString("number")));
            }
            // Records the file that would become latest after the discard. For example, start
            // dates S1 < S2 < S3 with S3 discarded map S3's boid to S2's boid. The entry is
            // recorded whether or not the latest-file check passed, and it feeds
            // samePersonOtherBoProcessNew.
            if (filesByPerson.size() > 1) {
                long lastBoId1 = filesByPerson.get(1).getLong("boid");
                boToLastBoMap.put(discardBoId, lastBoId1);
            }

        }
        return boToLastBoMap;
    }
    
    // 3、档案是否有权限
    public void checkAttFileVersionAuth(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgList) {
        // Queries the same boids twice, once with the default authorization check and once with it
        // off, and compares version counts per boid.
        Set<Long> fileBoIdSet = dataEntities.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParamAuth = new AttFileQueryParam();
        attFileQueryParamAuth.setSetBoIds(fileBoIdSet);
        attFileQueryParamAuth.setProperties("id,boid");
        List<DynamicObject> hasAuthFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamAuth);
        Map<Long, List<DynamicObject>> hasAuthFileMap = hasAuthFileList.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("boid")));
        AttFileQueryParam attFileQueryParamNoAuth = new AttFileQueryParam();
        attFileQueryParamNoAuth.setSetBoIds(fileBoIdSet);
        attFileQueryParamNoAuth.setAuthCheck(false);
        attFileQueryParamNoAuth.setProperties("id,boid");
        List<DynamicObject> noAuthFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamNoAuth);
        // 比较获取用户权限外的档案
        Map<Long, List<DynamicObject>> allFileMapCheck = noAuthFileList.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> entryFile : allFileMapCheck.entrySet()) {
            Long boId = entryFile.getKey();
            // Null or zero boids are skipped.
            if (boId == null || boId == 0L) {
                continue;
            }
            List<DynamicObject> allFilesCheck = allFileMapCheck.get(boId);
            // 有版本是用户权限外的
            List<DynamicObject> hasAuthFilesCheck = hasAuthFileMap.get(boId);
            // A boid is rejected when the user sees none of its versions or fewer than exist. For
            // example, 3 versions in total against 2 visible adds the no-permission message.
            if (WTCCollections.isNotEmpty(allFilesCheck) && (WTCCollections.isEmpty(hasAuthFilesCheck) || allFilesCheck.size() > hasAuthFilesCheck.size())) {
                addResultMsg(resultMsgList, boId, AttFileKDString.discardNoAuth());
            }
        }

    }
    
    // 4、校验回退版本所在考勤期间的锁定及推送情况
    public void samePersonOtherBoProcessNew(Map<Long, Long> boToLastBoMap, Map<Long, DynamicObject> personAttFileMap, Map<Long, List<String>> resultMsgList, Map<Long, List<String>> topTipsMap) {
        // The previous boids, that is, the files that will become latest again after the discards.
        Collection<Long> lastBoIdCollection = boToLastBoMap.values();
        // 查询档案锁定日期
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(lastBoIdCollection));
        // Lock-to dates keyed by file boid; states with no lock date are dropped, and for
        // duplicates the first value is kept.
        Map<Long, Date> discardBoIdLockDateMap = attStateInfoBOS.stream().filter(i -> i.getLockTo() != null).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo, (o1,o2)->o1));
        // 查询需要回退版本的结束日期范围 用于查询考勤期间
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(new HashSet<>(lastBoIdCollection));
        attFileQueryParam.setProperties("boid,enddate,number");
        List<DynamicObject> lastFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<Long, DynamicObject> lastFileMap = lastFileList.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (a, b) -> a));
        List<Date> dates = lastFileList.stream().map(dy -> dy.getDate("enddate")).collect(Collectors.toList());
        // The smallest and largest end dates bound the period query. With no files, the history
        // helper's minimum and maximum end dates are used instead.
        Date minEndDate = dates.stream().min(Date::compareTo).orElseGet(WTCHisServiceHelper::getMinEndDate);
        Date maxEndDate = dates.stream().max(Date::compareTo).orElseGet(WTCHisServiceHelper::getMaxEndDate);
        // 查询最新版本的结束日期所在的考勤期间
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        // Personal attendance periods of the previous files within that range, grouped by file
        // boid.
        perAttPeriodQueryParam.setAttFileBoIdSet(new HashSet<>(lastBoIdCollection));
        perAttPeriodQueryParam.setStartDate(minEndDate);
        perAttPeriodQueryParam.setEndDate(maxEndDate);
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
        Map<Long, List<PerAttPeriod>> lastPerAttPeriodMap = perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
        Map<Long, PerAttPeriod> attPushFileBoIdMap = Maps.newHashMapWithExpectedSize(boToLastBoMap.size());
        // 存入被废弃人员boid，方便查询推送记录的时候进行对比
        Map<Long, Long> lastBoToBoMap = Maps.newHashMapWithExpectedSize(boToLastBoMap.size());
        // The reverse entry is stored before the null check, so a push result for a previous boid
        // can always be mapped back to the boid being discarded.
        boToLastBoMap.forEach((discardBoId, lastBoId) -> {
            DynamicObject lastFile = lastFileMap.get(lastBoId);
            DynamicObject discardFile = personAttFileMap.get(discardBoId);
            lastBoToBoMap.put(lastBoId, discardBoId);
            if (lastFile == null || discardFile == null) {
                return;
            }
            // Every pair with both files present gets a top tip naming the previous file and a
            // base message, each followed by a separate "\n" entry.
            addResultMsg(topTipsMap, discardBoId, AttFileKDString.discardBaseMsg2(lastFile.getString("number")));
            addResultMsg(topTipsMap, discardBoId, "\n");
            addResultMsg(resultMsgList, discardBoId, AttFileKDString.discardNormalAtt1());
            addResultMsg(resultMsgList, discardBoId, "\n");
            // 退回的版本结束日期
            Date endDate = lastFile.getDate("enddate");
            List<PerAttPeriod> lastPerAttPeriodList = lastPerAttPeriodMap.get(lastBoId);
            if (WTCCollections.isNotEmpty(lastPerAttPeriodList)) {
                // The tip names the period at the end of the list, in the order the period query
                // returned it.
                addResultMsg(topTipsMap, discardBoId, AttFileKDString.discardBaseMsg1(lastFile.getString("number"), lastPerAttPeriodList.get(lastPerAttPeriodList.size() - 1).getPerAttPeriodName()));
                // 判断结束日期所在期间是否被锁定
                Optional<PerAttPeriod> any = lastPerAttPeriodList.stream().filter(d -> d.getPerAttBeginDate().compareTo(endDate) <= 0 && d.getPerAttEndDate().compareTo(endDate) >= 0).findAny();
                if (any.isPresent()) {
                    PerAttPeriod perAttPeriod = any.get();
                    Date perAttBeginDate = perAttPeriod.getPerAttBeginDate();
                    Date lackDate = discardBoIdLockDateMap.get(lastBoId);
                    // The period counts as locked when the lock date is on or after the period's
                    // start. For example, a period starting day 1 with a lock to day 15 adds the
                    // lock message.
                    if (lackDate != null && lackDate.compareTo(perAttBeginDate) >= 0){
                        addResultMsg(resultMsgList, discardBoId, AttFileKDString.discardAttPeriodLock());
                        addResultMsg(resultMsgList, discardBoId, "\n");
                    }
                    // Only previous files whose end date falls in a found period go on to the push
                    // query.
                    attPushFileBoIdMap.put(lastBoId, perAttPeriod);
                }
            }

        });
        if (WTCCollections.isNotEmpty(attPushFileBoIdMap)) {
            // Calls the wtis IPayAttDataService.queryPushData service with the previous boids,
            // "id" and the matching period ids. The result is read as push rows keyed by file
            // boid.
            Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc", "wtis"
                    , "IPayAttDataService", "queryPushData", new Object[]{new ArrayList<>(attPushFileBoIdMap.keySet()), "id"
                    , attPushFileBoIdMap.values().stream().map(PerAttPeriod::getAttPeriodId).collect(Collectors.toList())});
            if (WTCCollections.isNotEmpty(attPushData)) {
                attPushFileBoIdMap.forEach((fileBoId, perAttPeriod) -> {
                    // A non-null entry means data was pushed for that file; the message goes to
                    // the discarded boid found through the reverse map.
                    if (attPushData.get(fileBoId) != null) {
                        addResultMsg(resultMsgList, lastBoToBoMap.get(fileBoId), AttFileKDString.discardAttPushMsg());
                    }
                });
            }
        }

    }

    /**
     * Creates the list for a boid on first use and appends to it, so messages keep the order they
     * were added.
     */
    private static void addResultMsg(Map<Long, List<String>> resultMsgSet, Long boid, String msg) {
        List<String> msgSet = resultMsgSet.get(boid);
        if (null == msgSet) {
            msgSet = Lists.newArrayList();
        }
        msgSet.add(msg);
        resultMsgSet.put(boid, msgSet);
    }

    /**
     * True as soon as any boid has at least one message; checkDiscardFile uses this to stop after
     * a stage.
     */
    private static boolean checkResultMsg(Map<Long, List<String>> map) {
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            List<String> dy = entry.getValue();
            if (!CollectionUtils.isEmpty(dy)) {
                return true;
            }
        }
        return false;
    }

    public void checkDataHyperLinkClick(Object returnData, IFormView view, List<Long> fileBoIdList) {
        // The code is read from returnData.toString(), so returnData must be non-null; a code with
        // no matching enum opens nothing.
        FileCheckBusDataEnum fileCheckBusDataEnum = FileCheckBusDataEnum.getEnumByCode(returnData.toString());
        // An empty or null boid list opens nothing.
        if (WTCCollections.isEmpty(fileBoIdList)) {
            return;
        }
        // 按业务数据类型打开对应列表
        if (fileCheckBusDataEnum != null) {
            ListShowParameter listShowParameter = null;
            // Each bill type opens that bill's list filtered to the boids, with the initial
            // statuses from fillBillStatus. The batch types use the BATCH apply type, the others
            // use OTHER.
            switch (fileCheckBusDataEnum) {
                case OT:
                    OpenBillListParam openBillListParam = new OpenBillListParam(BillTypeEnum.OVERTIMEBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam);
                    break;
                case VA:
                    OpenBillListParam openBillListParam1 = new OpenBillListParam(BillTypeEnum.VACATIONBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam1.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam1);
                    break;
                case BUS:
                    OpenBillListParam openBillListParam2 = new OpenBillListParam(BillTypeEnum.EVECTIONBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam2.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam2);
                    break;
                case SUP:
                    OpenBillListParam openBillListParam3 = new OpenBillListParam(BillTypeEnum.SUPPLEMENTBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam3.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam3);
                    break;
                case ATT_PUSH:
                    // ATT_PUSH and SIGN_CARD navigate on their own and leave listShowParameter
                    // null, so no form is shown below for them.
                    AttIntegrationServiceImpl.getInstance().jumpPayAttPushTask(view);
                    break;
                case SIGN_CARD:
                    // The sign-card list reads the boids under the key "attFileBoIdList".
                    Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
                    param.put("attFileBoIdList", fileBoIdList);
                    ViewUtils.jumpSignCardListView(param, view, ShowType.MainNewTabPage);
                    break;
                case SWS:
                    OpenBillListParam openBillListParam4 = new OpenBillListParam(BillTypeEnum.ADJUSTMENTBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam4.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam4);
                    break;
                case BATCH_VA:
                    OpenBillListParam openBillListParam5 = new OpenBillListParam(BillTypeEnum.VACATIONBILLBATCH, BillApplyTypeEnum.BATCH, fileBoIdList);
                    openBillListParam5.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam5);
                    break;
                case BATCH_TP:
                    OpenBillListParam openBillListParam6 = new OpenBillListParam(BillTypeEnum.EVECTIONBILLBATCH, BillApplyTypeEnum.BATCH, fileBoIdList);
                    openBillListParam6.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam6);
                    break;
                case BATCH_OT:
                    OpenBillListParam openBillListParam7 = new OpenBillListParam(BillTypeEnum.OVERTIMEBILLBATCH, BillApplyTypeEnum.BATCH, fileBoIdList);
                    openBillListParam7.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam7);
                    break;
                default:
                    break;
            }
            // A form is shown only for the cases that built a list parameter.
            if (listShowParameter != null) {
                view.showForm(listShowParameter);
            }
        }
    }
}
