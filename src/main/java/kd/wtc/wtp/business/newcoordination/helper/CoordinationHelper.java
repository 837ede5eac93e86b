/*
 * Support routines for coordination verification bills. They load the attendance files of the
 * bill's employee, either from the effect date (entry) or from the entry date of the employment in
 * force at that date (terminate), and sort them newest first by bsed. They then open a
 * discard-confirmation page or compute a text code for automatic roll-back. Roll-back detection
 * loads the bill through the shared HELPER and tests group "9990_S" together with the change
 * event. For terminate roll-back, getQuitRollBackWarnMsg appends lock and pushed-to-payroll
 * warnings into a per-boid message map, which callers must pre-seed with an empty list for each
 * boid.
 */
package kd.wtc.wtp.business.newcoordination.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.tuple.ImmutablePair;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.newcoordination.CoordinationService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

/**
 *核定单助手类
 */
public class CoordinationHelper {

    private static final Log LOG = LogFactory.getLog(CoordinationHelper.class);

    /**
     * The instance comes from the application context. The class holds only static fields, so
     * every instance behaves the same.
     */
    public static CoordinationHelper getInstance() {
        return WTCAppContextHelper.getBean(CoordinationHelper.class);
    }

    /**
     * Bound to the wtp_empcoordverifbill entity; the roll-back checks use it to load a bill by id.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_empcoordverifbill");

    /**
     * 获取最新的档案信息
     *
     * @param employeeId 人员id
     * @param effectDate 生效日期
     *
     * @return 档案信息
     */
    public List<DynamicObject> getAttFileListByEffectDate(Long employeeId, Date effectDate) {
        // Loads only id and boid. It returns null, not an empty list, when the employee is
        // missing; callers go through isEmpty, which treats both the same.
        DynamicObject employeeDy = WTCEmployeeQuerySupport.queryEmployeeById(employeeId, "id,boid");
        if (null == employeeDy) {
            return null;
        }
        long employeeBoid = employeeDy.getLong("boid");
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        // Files are keyed by the employee's boid, not its id. The range runs from effectDate to
        // the history maximum end date, newest startdate first.
        queryParam.setEmployeeId(employeeBoid);
        queryParam.setStartDate(effectDate);
        queryParam.setEndDate(WTCHisServiceHelper.getMaxEndDate());
        // FALSE here means the query is not limited to current versions.
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setOrderBy("startdate desc");
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }

    /**
     * 获取离职撤销后的档案信息
     *
     * @param employeeId 人员id
     * @param effectDate 生效日期
     *
     * @return 档案信息
     */
    public List<DynamicObject> getEntryDateByEffectDate(Long employeeId, Date effectDate) {
        // Differs from getAttFileListByEffectDate only in its start date. It finds the employment
        // valid at effectDate and starts the file range at that employment's entrydate, so files
        // from the whole employment are returned.
        DynamicObject employeeDy = WTCEmployeeQuerySupport.queryEmployeeById(employeeId, "id,boid");
        if (null == employeeDy) {
            return null;
        }
        long employeeBoid = employeeDy.getLong("boid");
        Map<Long, DynamicObject> map = WTCEmployeeQuerySupport.queryEmploymentMapByEmployeeBoIdsAndDate(
                new HashSet<>(Collections.singletonList(employeeBoid)), effectDate, "id,startdate,enddate,laborrelstatus,entrydate");
        // A missing employee gives null, but a missing employment gives an empty list.
        if (WTCCollections.isEmpty(map)) {
            return Collections.emptyList();
        }
        // The employment map is keyed by employee boid, matching the single id passed in.
        DynamicObject dy = map.get(employeeBoid);
        if (dy == null) {
            return Collections.emptyList();
        }
        Date entryDate = dy.getDate("entrydate");
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setEmployeeId(employeeBoid);
        queryParam.setStartDate(entryDate);
        queryParam.setEndDate(WTCHisServiceHelper.getMaxEndDate());
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setOrderBy("startdate desc");
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }


    /**
     * 判断生效档案是否存在停止考勤标识
     *
     * @param attFileList 档案列表
     *
     * @return 最新档案是否为停止考勤
     */
    public boolean checkAttFileIfHaveStopAttTag(List<DynamicObject> attFileList) {
        // Sorts the caller's list in place as a side effect. It then takes the boid of the newest
        // file and keeps only records of that boid. Example: bsed/boid pairs (3,1), (2,2), (1,1)
        // keep (3,1) and (1,1). The record with bsed 3 decides the result.
        sortAttFileList(attFileList);
        if (WTCCollections.isNotEmpty(attFileList)) {
            long boId = attFileList.get(0).getLong("boid");
            List<DynamicObject> list = attFileList.stream()
                    .filter(attFileDy -> boId == attFileDy.getLong("boid"))
                    .sorted((item1, item2) -> item2.getDate("bsed").compareTo(item1.getDate("bsed")))
                    .collect(Collectors.toList());
            // An empty filtered list gives an empty Optional and so false. Otherwise the newest
            // record must carry the ATT_STOP code in atttag.attendstatus.
            return WTCCollectionIndexUtil.getEleFromList(
                            list, 0)
                    .filter(ele -> AttStatusEnum.ATT_STOP.getCode().equals(ele.get("atttag.attendstatus"))).isPresent();
        }
        // A null or empty input returns false.
        return false;
    }

    /**
     * 对档案集合按bsed倒序排序
     *
     * @param attFileList 档案列表
     */
    public void sortAttFileList(List<DynamicObject> attFileList) {
        // Sorts in place, newest bsed first. Every element needs a non-null bsed, because
        // compareTo is called on it. A null or empty list is left untouched.
        if (WTCCollections.isNotEmpty(attFileList)) {
            attFileList.sort(
                    (o1, o2) ->
                            o2.getDate("bsed").compareTo(o1.getDate("bsed"))
            );
        }
    }

    /**
     * 根据boid查询档案
     *
     * @param boId boid
     */
    public List<DynamicObject> queryAttListByBoId(Long boId) {
        // Returns all versions of one file boid, with the permission check off and the status
        // filter cleared, so stopped or discarded statuses are not excluded by the query.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(Collections.singleton(boId));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 调用hrcs获取人事人员业务类型下人事业务单元
     *
     * @param orgId2BusinessType 组织与业务类型的映射
     * @param businessObjectId 人事人员业务类型
     *
     */
    public List<Map<String, Long>> invokeHRMPIHRCSStrategyService(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        // Calls the hrcs service by name. The cast is unchecked, so the shape of each map depends
        // entirely on what the remote method returns.
        return (List<Map<String, Long>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{orgId2BusinessType, businessObjectId});

    }

    public boolean isEntryRollBack(Long verifyBillId) {
        // The null check guards the pair, but getEntryRollBackWithEffectTime always returns a
        // non-null pair.
        Pair<Boolean, Date> pair = getEntryRollBackWithEffectTime(verifyBillId);
        return null != pair && pair.getLeft();
    }

    /**
     * Returns the pair (is entry roll-back, bill effect time). A null or non-positive id, or an id
     * with no bill, gives FALSE with the current time.
     */
    public Pair<Boolean, Date> getEntryRollBackWithEffectTime(Long verifyBillId) {
        if (verifyBillId != null && verifyBillId > 0) {
            DynamicObject verifyBillDy = HELPER.loadOne(verifyBillId);
            if (verifyBillDy == null) {
                return new MutablePair<>(Boolean.FALSE, new Date());
            }
            Long chgEventId = CoordinationService.getInstance().getChgEventId(verifyBillDy);
            String group = verifyBillDy.getString("group");
            // Both conditions are required: group "9990_S" and the entry change event.
            boolean isEntryRollback = "9990_S".equals(group) && CoordinationConst.ENTRY_EVENT.equals(chgEventId);
            // The effect time is returned even when the flag is false.
            return new MutablePair<>(isEntryRollback, verifyBillDy.getDate("coordruleparam.effecttime_z"));
        }
        return new MutablePair<>(Boolean.FALSE, new Date());
    }

    public boolean isTerminateRollBack(Long verifyBillId) {
        // Same lookup as getEntryRollBackWithEffectTime, but it tests the terminate event. Invalid
        // or unknown ids give false.
        if (verifyBillId != null && verifyBillId > 0) {
            DynamicObject verifyBillDy = HELPER.loadOne(verifyBillId);
            if (verifyBillDy == null) {
                return false;
            }
            Long chgEventId = CoordinationService.getInstance().getChgEventId(verifyBillDy);
            String group = verifyBillDy.getString("group");
            return "9990_S".equals(group) && CoordinationConst.TERMINATE_EVENT.equals(chgEventId);
        }
        return false;
    }

    /**
     * 生成确认生效界面
     */
    public boolean showAttDiscardPage(DynamicObject verifyBillDy, IFormPlugin plugin, IFormView view) {
        // Returns false, with no UI, for events other than entry and terminate. It throws when the
        // effect date is empty or no file is found. Otherwise it opens the confirmation page and
        // returns true.
        Long chgEventId = CoordinationService.getInstance().getChgEventId(verifyBillDy);
        if (!CoordinationConst.ENTRY_EVENT.equals(chgEventId) &&
                !CoordinationConst.TERMINATE_EVENT.equals(chgEventId)) {
            return false;
        }
        Date bsed = verifyBillDy.getDate("coordruleparam.effecttime_z");
        if (bsed == null) {
            throw new KDBizException(ResManager.loadKDString("当前核定单生效日期为空，无法执行变动操作。",
                    "CoordinationOperateExecutor_4", "wtc-wtp-business", new Object[0]));
        }
        List<DynamicObject> attFileList;
        // Entry looks from the effect date forward. Terminate looks from the employment's entry
        // date, so earlier files of the same employment are included.
        if (CoordinationConst.ENTRY_EVENT.equals(chgEventId)) {
            attFileList = CoordinationHelper.getInstance().getAttFileListByEffectDate(
                    WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "employeev"), bsed);
        } else {
            attFileList = CoordinationHelper.getInstance().getEntryDateByEffectDate(
                    WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "employeev"), bsed);
        }
        if (WTCCollections.isEmpty(attFileList)) {
            throw new KDBizException(AttFileKDString.noFile());
        }

        // The sort uses CoordinationService's helper. Index 0 is then taken as the current file,
        // and its boid is cached under "attfileid" for the page.
        CoordinationService.getInstance().sortAttFileList(attFileList);
        DynamicObject attFileDy = attFileList.get(0);
        view.getPageCache().put("attfileid", String.valueOf(attFileDy.getLong("boid")));
        // distinct keeps the first-seen order, so the newest file's boid comes first.
        List<Long> boIdList = attFileList.stream().map(dy -> dy.getLong("boid")).distinct().collect(Collectors.toList());
        //统一收集无前端框入的提示信息
        Map<Long, List<String>> resultMsgMap = Maps.newHashMapWithExpectedSize(boIdList.size());
        // Pre-seeding is required, because addResultMsg adds to the existing list and never
        // creates one.
        for (Long boId : boIdList) {
            resultMsgMap.put(boId, new ArrayList<>());
        }
        // Entry keeps every boid and collects no warnings; only the newest file is passed as data.
        if (CoordinationConst.ENTRY_EVENT.equals(chgEventId)) {
            AttFileFormUtils.genShowDiscardConfirmPageByBusinessData(Collections.singletonList(attFileList.get(0)),
                    resultMsgMap, boIdList, plugin, view, verifyBillDy.getLong("id"));
            return true;
        }
        // Terminate narrows the boids to the newest file's boid, so warnings and the page cover
        // only that file.
        boIdList.removeIf(e -> !e.equals(attFileDy.getLong("boid")));
        getQuitRollBackWarnMsg(Collections.singletonList(attFileDy), boIdList, resultMsgMap);
        AttFileFormUtils.genShowDiscardConfirmPageByBusinessData(Collections.singletonList(attFileDy), resultMsgMap, boIdList,
                plugin, view, verifyBillDy.getLong("id"));
        return true;
    }

    /**
     * Uses the first file's boid only. It checks whether that file's current end date falls inside
     * a personal attendance period. A warning is added when the file's lock-to date reaches that
     * period's begin date. Matched periods are then checked against payroll push data. Lock dates
     * come from att-state records with a non-null lock-to, and the first one per boid is kept.
     */
    private void getQuitRollBackWarnMsg(List<DynamicObject> dataEntities, List<Long> boIdList, Map<Long, List<String>> resultMsgMap) {
        // 离职状态锁定
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(boIdList));
        // 当前档案锁定期的map
        Map<Long, Date> checkBoIdLockDateMap = attStateInfoBOS.stream().filter(i -> i.getLockTo() != null).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo, (o1, o2) -> o1));
        // Queries only current versions of these boids, loading boid, enddate and number.
        HashSet<Long> boIdSet = new HashSet<>(boIdList);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(boIdSet);
        attFileQueryParam.setProperties("boid,enddate,number");
        List<DynamicObject> checkFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Keeps the first record when a boid repeats.
        Map<Long, DynamicObject> checkFileMap = checkFileList.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (a, b) -> a));
        // 当前所有档案的最小和最大结束日期
        List<Date> dates = checkFileList.stream().map(dy -> dy.getDate("enddate")).collect(Collectors.toList());
        // Truncates the period query range to midnight, bounded by the smallest and largest
        // current end dates. Example: end dates on days 10 and 20 give a range from day 10 to day
        // 20. With no files, the range falls back to the history minimum and maximum end dates.
        Date minEndDate = WTCDateUtils.getZeroDate(dates.stream().min(Date::compareTo).orElseGet(WTCHisServiceHelper::getMinEndDate));
        Date maxEndDate = WTCDateUtils.getZeroDate(dates.stream().max(Date::compareTo).orElseGet(WTCHisServiceHelper::getMaxEndDate));
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setAttFileBoIdSet(boIdSet);
        //根据当前档案的最小和最大结束日期查询人员考勤期间
        perAttPeriodQueryParam.setStartDate(minEndDate);
        perAttPeriodQueryParam.setEndDate(maxEndDate);
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
        // 按档案boid分组的人员考勤期间
        Map<Long, List<PerAttPeriod>> checkPerAttPeriodMap = perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));

        Map<Long, PerAttPeriod> attPushFileBoIdMap = Maps.newHashMapWithExpectedSize(boIdList.size());
        // An empty dataEntities returns at once, adding no warnings. Otherwise only the boid equal
        // to the first entity's boid is examined.
        for (Long fileBoId : boIdSet) {
            if (CollectionUtils.isEmpty(dataEntities)) {
                return;
            }
            if (fileBoId.equals(dataEntities.get(0).getLong("boid"))) {
                List<PerAttPeriod> checkPerAttPeriodList = checkPerAttPeriodMap.get(fileBoId);
                if (WTCCollections.isNotEmpty(checkPerAttPeriodList)) {
                    DynamicObject checkFile = checkFileMap.get(fileBoId);
                    Date endDate = checkFile.getDate("enddate");
                    // Finds a period whose begin and end both enclose the file's end date,
                    // inclusively. Example: a period from day 1 to day 31 and an end date of day
                    // 15 match.
                    Optional<PerAttPeriod> any = checkPerAttPeriodList.stream().filter(d -> {
                        return d.getPerAttBeginDate().compareTo(endDate) <= 0 && d.getPerAttEndDate().compareTo(endDate) >= 0;
                    }).findAny();
                    if (any.isPresent()) {
                        PerAttPeriod perAttPeriod = any.get();
                        Date perAttBeginDate = perAttPeriod.getPerAttBeginDate();
                        Date lackDate = checkBoIdLockDateMap.get(fileBoId);
                        // A lock-to date on or after the period's begin date means the period is
                        // at least partly locked. Example: a period beginning day 1 and locked to
                        // day 5 triggers the warning, while a lock to the day before the begin
                        // does not.
                        if (lackDate != null && lackDate.compareTo(perAttBeginDate) >= 0) {
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.pleaseNotice());
                            addResultMsg(resultMsgMap, fileBoId, "\n");
                            addResultMsg(resultMsgMap,
                                    fileBoId, AttFileKDString.rollbackAttPeriodLockCoordination(perAttPeriod.getPerAttPeriodName()));
                            addResultMsg(resultMsgMap, fileBoId, "\n");
                        }
                        // Recorded whether or not locked, so the payroll-push check below covers
                        // every matched period.
                        attPushFileBoIdMap.put(fileBoId, perAttPeriod);
                    }
                }
            }

        }
        //校验考勤数据是否已传薪
        if (WTCCollections.isNotEmpty(attPushFileBoIdMap)) {
            // Passes the matched boids, the "id" field and each matched period's attendance-period
            // id. The result is keyed by file boid.
            Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc", "wtis",
                    "IPayAttDataService", "queryPushData",
                    new Object[]{new ArrayList<>(attPushFileBoIdMap.keySet()), "id",
                            attPushFileBoIdMap.values().stream().map(PerAttPeriod::getAttPeriodId).collect(Collectors.toList())});
            // Guarding avoids building the log arguments when info logging is off.
            if (LOG.isInfoEnabled()) {
                LOG.info("queryPushData:{},{},attPushData:{}", attPushFileBoIdMap.keySet(), attPushFileBoIdMap.values(), attPushData);
            }
            if (WTCCollections.isNotEmpty(attPushData)) {
                attPushFileBoIdMap.forEach((fileBoId, perAttPeriod) -> {
                    if (attPushData.get(fileBoId) != null) {
                        // If the lock warning already added the notice header, only the push
                        // message is appended. Otherwise the header and a newline come first, so
                        // the header appears at most once per boid.
                        if (resultMsgMap.get(fileBoId).contains(AttFileKDString.pleaseNotice())) {
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.discardAttPushCoordinationMsg(perAttPeriod.getPerAttPeriodName()));
                        } else {
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.pleaseNotice());
                            addResultMsg(resultMsgMap, fileBoId, "\n");
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.discardAttPushCoordinationMsg(perAttPeriod.getPerAttPeriodName()));
                        }
                    }
                });
            }
        }
    }

    private void addResultMsg(final Map<Long, List<String>> resultMsgSet, final Long boid, final String msg) {
        // Throws NullPointerException if the boid was not pre-seeded. The put stores back the same
        // list.
        List<String> msgSet = resultMsgSet.get(boid);
        msgSet.add(msg);
        resultMsgSet.put(boid, msgSet);
    }

    /**
     * 校验前两种入调转离签离情况区分于是否需要二次确认弹窗
     */
    public Pair<String, String> checkDataForAutoRollBack(DynamicObject verifyBillDy) {
        // Acts only for group "9990_S" with dealway "1" or "3", and returns null in every other
        // case. Unlike showAttDiscardPage, it returns null rather than throwing when the effect
        // date or the files are missing.
        String group = verifyBillDy.getString("group");
        String dealWay = verifyBillDy.getString("dealway");
        if ("9990_S".equals(group) && ("1".equals(dealWay) || "3".equals(dealWay))) {
            // Unboxes the event id, so a null from getChgEventId would throw here.
            long chgEventId = CoordinationService.getInstance().getChgEventId(verifyBillDy);
            if (!CoordinationConst.ENTRY_EVENT.equals(chgEventId)
                    && !CoordinationConst.TERMINATE_EVENT.equals(chgEventId)) {
                return null;
            }
            Date bsed = verifyBillDy.getDate("coordruleparam.effecttime_z");
            if (null == bsed) {
                return null;
            }
            List<DynamicObject> attFileList;
            if (CoordinationConst.ENTRY_EVENT.equals(chgEventId)) {
                attFileList = CoordinationHelper.getInstance().getAttFileListByEffectDate(
                        WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "employeev"), bsed);
            } else {
                attFileList = CoordinationHelper.getInstance().getEntryDateByEffectDate(
                        WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "employeev"), bsed);
            }
            if (WTCCollections.isEmpty(attFileList)) {
                return null;
            }

            CoordinationService.getInstance().sortAttFileList(attFileList);
            DynamicObject attFileDy = attFileList.get(0);
            List<Long> boIdList = attFileList.stream().map(dy -> dy.getLong("boid")).distinct().collect(Collectors.toList());
            //统一收集无前端框入的提示信息
            Map<Long, List<String>> resultMsgMap = Maps.newHashMapWithExpectedSize(boIdList.size());
            for (Long boId : boIdList) {
                resultMsgMap.put(boId, new ArrayList<>());
            }
            // Entry passes every boid to the text builder.
            if (CoordinationConst.ENTRY_EVENT.equals(chgEventId)) {
                return genShowDiscardConfirmTextByBusinessData(Collections.singletonList(attFileList.get(0)),
                        resultMsgMap, boIdList, verifyBillDy.getLong("id"), chgEventId);
            }
            // Terminate narrows to the newest file's boid and collects warnings exactly as
            // showAttDiscardPage does.
            boIdList.removeIf(e -> !e.equals(attFileDy.getLong("boid")));
            getQuitRollBackWarnMsg(Collections.singletonList(attFileDy), boIdList, resultMsgMap);
            return genShowDiscardConfirmTextByBusinessData(Collections.singletonList(attFileDy), resultMsgMap, boIdList,
                    verifyBillDy.getLong("id"), chgEventId);
        }
        return null;
    }

    /**
     * For entry, returns code "1" with a message when any related business data exists, and "2"
     * with empty text otherwise. Every other event returns "3" with empty text.
     */
    private Pair<String, String> genShowDiscardConfirmTextByBusinessData(List<DynamicObject> dataEntities,
                                                                         Map<Long, List<String>> resultMsgMap,
                                                                         List<Long> boIdList, long rollbackId, long chgEventId) {
        if (CoordinationConst.ENTRY_EVENT.equals(chgEventId)) {
            // Counts the business data per check type for the boids, including the sws bill data
            // added by setSwsBillData.
            Map<String, List<DynamicObject>> checkDataMapBill = AttFileCheckService.getInstance().getCheckDataMap(boIdList);
            AttFileCheckService.getInstance().setSwsBillData(checkDataMapBill, new HashSet<>(boIdList));
            Map<String, Integer> checkDataMap = AttFileFormUtils.getCheckMap(checkDataMapBill, false);
            // Passes null for the period list, unlike the terminate check, which passes the
            // matched period ids.
            Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc", "wtis",
                    "IPayAttDataService", "queryPushData",
                    new Object[]{boIdList, "id", null});
            if (WTCCollections.isNotEmpty(attPushData)) {
                List<DynamicObject> collect = attPushData.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
                // Totals pushed records across all boids. Example: two boids with 2 and 1 records
                // store 3 under "attPushData".
                checkDataMap.put("attPushData", collect.size());
            }
            String failMsg = ResManager.loadKDString("存在需要处理的业务数据无法入职撤回，请点击 “确认生效” 完成手动处理。",
                    "CoordinationHelper_8", "wtc-wtp-business", new Object[0]);
            // A single positive count anywhere is enough. An empty map, or only zero and null
            // counts, yields code "2".
            boolean hasBusinessData = WTCCollections.isNotEmpty(checkDataMap) &&
                    checkDataMap.entrySet().stream().anyMatch(entry -> entry.getValue() != null && entry.getValue() > 0);
            if (hasBusinessData) {
                return new ImmutablePair<>("1", failMsg);
            }
            return new ImmutablePair<>("2", "");
        }
        return new ImmutablePair<>("3", "");
    }
}
