/*
 * Builds per-person attendance periods for one attendance file and reconciles them with the
 * periods already stored for it. genPeriodTimeSeqPoint turns file versions, period schedules and
 * period entries into dated start and end points. periodTimePointTransToPerPeriodEntity sorts
 * those points and walks them into PerPeriodEntity records, cutting or assigning each record at
 * file version changes. synPerAttPeriod then keeps the first contiguous run, sets storage flags,
 * matches candidates against existing periods by getLockUniqueKey, checks permission and lock
 * date, numbers the records and appends leftover existing periods with status "0". Results go into
 * caller-owned lists and CUT/NOT_CUT sets, and the existing-period map held by
 * PerPeriodGenPreEntity is edited in place.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.perperiod.model.AttFileVersionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodEntryEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodFileSchEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPartitionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPointEntity;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;
import kd.wtc.wtp.enums.attperiod.PeriodTimePointTypeEnum;

/**
 * Keeps no per-call state in fields, so every call works only on the lists, maps and entities
 * passed in, and callers own and share those.
 */
public class PerAttPeriodGenService {

    private static final Log LOG = LogFactory.getLog(PerAttPeriodGenService.class);

    /**
     * Key of the one-entry map that handleStorageData passes down as a mutable flag;
     * storagePeriodCoreHandler sets it to TRUE, and the loop in handleStorageData stops at its
     * next check.
     */
    private static final String SET_STORAGE = "setStorage";

    public PerAttPeriodGenService() {
    }

    /**
     * Returns the instance registered with WTCAppContextHelper rather than constructing a new one.
     */
    public static PerAttPeriodGenService getInstance() {
        return WTCAppContextHelper.getBean(PerAttPeriodGenService.class);
    }

    /**
     * Task entry point: unpacks the sub-task data and uses the task detail's employee id as the
     * person, so the generated periods land in the sub-task's list and cut sets, and the outcome
     * is written to periodTaskDetail.
     */
    public void taskSynPerAttPeriod(PeriodSubTaskDataEntity periodSubTaskDataEntity,
                                    PeriodTaskDetail periodTaskDetail) {

        long fileBoId = periodTaskDetail.getAttFileBoId();

        List<PerPeriodEntity> perPeriodEntityList = periodSubTaskDataEntity.getPerPeriodEntityList();

        // NOT CUT CUT
        Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap =
                periodSubTaskDataEntity.getPeriodCutTypeEnumSetMap();
        PerPeriodGenPreEntity perPeriodGenPreEntity = periodSubTaskDataEntity.getPerPeriodGenPreEntity();

        synPerAttPeriod(periodTaskDetail, periodTaskDetail.getEmployeeId(), fileBoId, perPeriodEntityList,
                periodCutTypeEnumSetMap, perPeriodGenPreEntity);
    }

    /**
     * Entry point without a task detail: the cached-error precheck and the employment check are
     * skipped, and a failure sets no status; it only leaves the result lists without this file's
     * periods.
     */
    public void synPerAttPeriod(long personId, long fileBoId, List<PerPeriodEntity> perPeriodEntityList,
            Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
            PerPeriodGenPreEntity perPeriodGenPreEntity) {
        synPerAttPeriod(null, personId, fileBoId, perPeriodEntityList, periodCutTypeEnumSetMap,
                perPeriodGenPreEntity);
    }

    /**
     * Order matters here. Candidates get their storage flags before they are compared with
     * existing periods, because isStorageChange compares those flags. Numbers are requested only
     * after failures have emptied perPeriodSubList, so none are drawn for discarded records.
     */
    private void synPerAttPeriod(PeriodTaskDetail periodTaskDetail, long personId, long fileBoId,
                                 List<PerPeriodEntity> perPeriodResultList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                 PerPeriodGenPreEntity perPeriodGenPreEntity) {

        // A file with a cached error code fails at once with that code's message. The code must be
        // the name of an AttFileTaskCacheInfoEnum constant, or valueOf throws. When there is no
        // task detail, this check does not stop generation.
        if (WTCCollections.isNotEmpty(perPeriodGenPreEntity.getExistsAttFileMap())) {
            String code = perPeriodGenPreEntity.getExistsAttFileMap().get(fileBoId);
            if (HRStringUtils.isNotEmpty(code) && periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                AttFileTaskCacheInfoEnum infoEnum = AttFileTaskCacheInfoEnum.valueOf(code);
                periodTaskDetail.setExInfo(infoEnum.getMsg().loadKDString());
                return;
            }
        }

        // Without accounting state info there is no lock or storage date to work from, so the file
        // fails before any period is built.
        Map<Long, AttStateInfoBO> attStateInfoMap = perPeriodGenPreEntity.getAttStateInfoMap();

        // check accounting state info
        AttStateInfoBO attStateInfoBO = attStateInfoMap.get(fileBoId);
        if (attStateInfoBO == null) {
            if (periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                periodTaskDetail.setExInfo(
                        ResManager.loadKDString("核算信息不完整。", "PerAttPeriodGenService_3", "wtc-wtp-business"));
            }
            LOG.info("synPerAttPeriod attStateInfoBO is null");
            return;
        }
        // A null lockTo means nothing is locked; every lock-related step below tests for it.
        Date lockTo = attStateInfoBO.getLockTo();

        // Existing periods keyed by getLockUniqueKey; the map may be null. It is edited in place:
        // unchanged matches are removed, and whatever remains is saved either as an update or
        // retired with status "0".
        Map<String, PerPeriodEntity> existPeriodEntryMap = perPeriodGenPreEntity.getExistPeriodEntryListMap()
                .get(fileBoId);

        // 为true时忽略锁定日期
        boolean ignoreLockTo = perPeriodGenPreEntity.isIgnoreLockTo();

        // generate period time sequence points
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData = genPeriodTimeSeqPoint(fileBoId,
                perPeriodGenPreEntity);

        List<PerPeriodEntity> perPeriodSubList = Lists.newArrayListWithExpectedSize(timeSeqPointResultData.size());
        periodTimePointTransToPerPeriodEntity(personId, fileBoId, perPeriodSubList, periodCutTypeEnumSetMap,
                timeSeqPointResultData, perPeriodGenPreEntity);
        Set<Long> hasPerFileId = perPeriodGenPreEntity.getHasPerFileId();
        // Captured before the map is edited, so checkDepEmpJob later sees every existing period
        // and not only the ones left after matching.
        List<PerPeriodEntity> allhandleDataList = new ArrayList<>();
        if (WTCCollections.isNotEmpty(existPeriodEntryMap) && WTCCollections.isNotEmpty(existPeriodEntryMap.values())) {
            allhandleDataList.addAll(existPeriodEntryMap.values());
        }
        // 同步期间此时已经把需要生成期间的时间维度计算出，没有判断时间维度间是否连续，因此需要判断时间连续在锁定情况下的存储期间处理
        // 只取首段连续的期间参与计算，遇到不连续的期间即停止
        List<PerPeriodEntity> handleData = new ArrayList<>();
        // Keeps only the first unbroken run, in which each period must begin the day after the
        // previous one ends. Example: a period ending on the 31st followed by one beginning on the
        // 1st of the next month continues the run. If the next one began on the 3rd instead, it
        // and every later candidate would be dropped.
        Date endDate = null;
        for (PerPeriodEntity perPeriodEntity : perPeriodSubList) {
            if (endDate != null
                    && endDate.compareTo(WTCDateUtils.addDays(perPeriodEntity.getPerAttBeginDate(), -1)) != 0) {
                break;
            }
            handleData.add(perPeriodEntity);
            endDate = perPeriodEntity.getPerAttEndDate();
        }

        // 即将重新生成的期间
        perPeriodSubList.clear();

        // Sets lastStorage/firstNotStorage on the contiguous candidates and, under an active lock,
        // also on the locked existing periods; returns those locked periods whose flags moved.
        Set<PerPeriodEntity> lockedChangedKeys = handleLockedStorageData(handleData, existPeriodEntryMap,
                attStateInfoBO, lockTo, ignoreLockTo);
        if (WTCCollections.isNotEmpty(lockedChangedKeys)) {
            perPeriodSubList.addAll(lockedChangedKeys);
        }

        boolean hasNotAuth = false;
        boolean hasFail = false;
        // Counts every contiguous candidate, including ones that will match an existing period, so
        // the task total can exceed the number of records saved.
        int perPeriodEntitySizeTotal = handleData.size();
        String attPeriodName = "";

        boolean ignoreCheck = perPeriodGenPreEntity.isIgnoreCheck();

        // A candidate that matches an existing period by key is never saved as new. If its storage
        // flags differ, the existing record becomes an update carrying the new flags. If the flags
        // are identical, the match is removed from the map, so it is neither rewritten nor
        // retired.
        for (PerPeriodEntity perPeriodEntity : handleData) {
            Long fileId = perPeriodEntity.getFileId();

            String uniqueKey = getLockUniqueKey(perPeriodEntity);
            if (existPeriodEntryMap != null) {
                PerPeriodEntity existPerPeriodEntity = existPeriodEntryMap.get(uniqueKey);
                if (existPerPeriodEntity != null) {
                    boolean storageChange = isStorageChange(perPeriodEntity, existPerPeriodEntity);
                    if (storageChange) {
                        existPerPeriodEntity.setUpdate(true);
                        existPerPeriodEntity.setFirstNotStorage(perPeriodEntity.isFirstNotStorage());
                        existPerPeriodEntity.setLastStorage(perPeriodEntity.isLastStorage());
                    } else {
                        existPeriodEntryMap.remove(uniqueKey);
                    }
                    continue;
                }
            }

            // ignoreCheck turns off both the permission check and the lock check for this run.
            if (!ignoreCheck) {
                // check auth
                if (hasPerFileId != null && !hasPerFileId.contains(fileId)) {
                    hasNotAuth = true;
                    break;
                }
                // check file locked
                if (!ignoreLockTo) {
                    // 同步期间与锁定日期有交叉
                    boolean contains = lockTo != null && perPeriodEntity.getPerAttBeginDate().compareTo(lockTo) <= 0
                            && perPeriodEntity.getPerAttEndDate().compareTo(lockTo) >= 0;
                    if (contains) {
                        hasFail = true;
                        Map<Long, String> periodEntryNameMap = perPeriodGenPreEntity.getPeriodEntryNameMap();
                        if (!CollectionUtils.isEmpty(periodEntryNameMap)) {
                            // The name of the locked period entry, looked up by attPeriodId, goes
                            // into the failure message; it stays empty or null when the name map
                            // lacks it.
                            attPeriodName = periodEntryNameMap.get(perPeriodEntity.getAttPeriodId());
                        }
                        break;
                    }
                }
            }

            // others new
            perPeriodSubList.add(perPeriodEntity);
        }

        // The flags now live on the entities held by perPeriodSubList or the existing map, so the
        // working list is no longer needed.
        handleData.clear();

        // add for period task detail info
        handlePeriodTaskDetail(perPeriodEntitySizeTotal, periodTaskDetail, perPeriodSubList, existPeriodEntryMap,
                hasNotAuth, hasFail, attPeriodName);

        // generate code
        // batches generate new
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("wtp_perattperiod",
                new HRBaseServiceHelper("wtp_perattperiod").generateEmptyDynamicObject(), null,
                perPeriodSubList.size());
        // A null result always fails; an empty result fails only when some record needed a number.
        // On failure both the save list and the existing map are emptied, so no record is written
        // without a number.
        if (batchNumber == null || (batchNumber.length == 0 && !perPeriodSubList.isEmpty())) {
            if (periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                periodTaskDetail.setExInfo(ResManager.loadKDString("请配置正确的编码规则。", "PerAttPeriodGenService_0",
                        "wtc-wtp-business"));
            }
            perPeriodSubList.clear();
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
            return;
        }

        // assign generated numbers
        for (int i = 0; i < perPeriodSubList.size(); i++) {
            perPeriodSubList.get(i).setNumber(batchNumber[i]);
        }

        // 存在锁定过期跳过相关锁定数据
        if (lockTo != null && !ignoreLockTo && existPeriodEntryMap != null) {
            existPeriodEntryMap.values()
                    .removeIf(per -> per.getPerAttBeginDate().compareTo(lockTo) <= 0);
        }

        // Whatever is still in the existing map is appended to the save list with business status
        // "0".
        addUpdateExistPerAttPeriod(perPeriodSubList, existPeriodEntryMap);

        // check data for report cal
        // check fail, do nothing
        if (!perPeriodSubList.isEmpty()) {
            // success add to perPeriodResultList
            perPeriodResultList.addAll(perPeriodSubList);
            Set<Long> cutSet = periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT);
            if (!cutSet.contains(fileBoId)) {
                periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.NOT_CUT).add(fileBoId);
            }
        } else {
            periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT).remove(fileBoId);
        }
        // The employment check needs a task detail to report into, so the public overload stops
        // here.
        if (null == periodTaskDetail) {
            return;
        }
        if (WTCCollections.isNotEmpty(perPeriodSubList)) {
            allhandleDataList.addAll(perPeriodSubList);
        }
        // 判断人员异动
        checkDepEmpJob(periodTaskDetail, perPeriodGenPreEntity, allhandleDataList);
    }

    /**
     * Only the two storage flags are compared; the other fields that matter are already equal,
     * because the records matched on the same unique key.
     */
    private static boolean isStorageChange(PerPeriodEntity perPeriodEntity, PerPeriodEntity existPerPeriodEntity) {
        // 是否定存储
        boolean lastStorage = perPeriodEntity.isLastStorage();
        boolean firstNotStorage = perPeriodEntity.isFirstNotStorage();
        boolean existLastStorage = existPerPeriodEntity.isLastStorage();
        boolean existFirstNotStorage = existPerPeriodEntity.isFirstNotStorage();
        return lastStorage != existLastStorage || firstNotStorage != existFirstNotStorage;
    }

    /**
     * A period's storage flags depend on its place in the whole sequence. So when locked existing
     * periods are present, they are sorted by begin date, placed in front of the new candidates
     * and flagged together with them. The setters reached from handleStorageData only ever set a
     * flag to true, so a change here means a flag went from false to true.
     */
    private Set<PerPeriodEntity> handleLockedStorageData(List<PerPeriodEntity> handleData,
            Map<String, PerPeriodEntity> existPeriodEntryMap, AttStateInfoBO attStateInfoBO, Date lockTo,
            boolean ignoreLockTo) {
        // 被锁定范围内，存储期过期的期间签名
        // 锁定导致只取锁定前后范围生成存储期间会造成期间不均匀导致时长显示高低，这就使得需要取现有期间数据进行判断
        Set<PerPeriodEntity> lockedChangedKeys = new HashSet<>(16);
        List<PerPeriodEntity> lockedForStorage = null;
        // Applies only when lockTo is set, the lock is not ignored and some existing periods are
        // present; otherwise only the candidates are flagged.
        if (lockTo != null && !ignoreLockTo && WTCCollections.isNotEmpty(existPeriodEntryMap)) {
            lockedForStorage = existPeriodEntryMap.values()
                    .stream()
                    .filter(p -> p.getPerAttBeginDate().compareTo(lockTo) <= 0)
                    .sorted(Comparator.comparing(PerAttPeriod::getPerAttBeginDate))
                    .collect(Collectors.toList());
        }
        if (lockedForStorage != null && !lockedForStorage.isEmpty()) {
            // 快照受影响的存储标记（同一对象，handleStorageData 仅修改标记，合并后共享引用即可）
            Map<PerPeriodEntity, boolean[]> snap = new HashMap<>(16);
            for (PerPeriodEntity lp : lockedForStorage) {
                snap.put(lp, new boolean[]{lp.isLastStorage(), lp.isFirstNotStorage()});
            }
            // Locked periods come first and the candidates, already in date order, follow.
            // handleStorageData relies on this list order when it marks the period before or after
            // the storage point.
            List<PerPeriodEntity> combined = new ArrayList<>(lockedForStorage.size() + handleData.size());
            combined.addAll(lockedForStorage);
            combined.addAll(handleData);
            handleStorageData(combined, attStateInfoBO);
            // 仅对存储标记确实变化的锁定过期期间生成更新
            for (PerPeriodEntity lp : lockedForStorage) {
                boolean[] before = snap.get(lp);
                // A locked period whose two flags are the same as before needs no update and is
                // not returned.
                if (before != null && before[0] == lp.isLastStorage() && before[1] == lp.isFirstNotStorage()) {
                    continue;
                }
                lp.setUpdate(true);
                lockedChangedKeys.add(lp);
            }
        } else {
            handleStorageData(handleData, attStateInfoBO);
        }
        return lockedChangedKeys;
    }

    /**
     * Runs only when the detail ended in SUCCESS, so an earlier failure message is never
     * overwritten. If any period's file version id matches a version whose data status is "-1",
     * the deleted-employee tip is set as extra info, while the state stays SUCCESS.
     */
    private void checkDepEmpJob(PeriodTaskDetail periodTaskDetail, PerPeriodGenPreEntity perPeriodGenPreEntity,
            List<PerPeriodEntity> perPeriodSubList) {
        if (!WTCTaskDetailStatus.SUCCESS.equals(periodTaskDetail.getTaskDetailState())) {
            return;
        }

        Map<Long, List<AttFileVersionEntity>> attFileVersionMap = perPeriodGenPreEntity.getAttFileVersionMap();

        Long attFileBoId = periodTaskDetail.getAttFileBoId();
        List<AttFileVersionEntity> attFileVersionEntities = attFileVersionMap.get(attFileBoId);

        for (PerPeriodEntity periodEntity : perPeriodSubList) {
            Long fVid = periodEntity.getFileId();
            for (AttFileVersionEntity attFileVersionEntity : attFileVersionEntities) {
                if (fVid.equals(attFileVersionEntity.getId()) && "-1".equals(attFileVersionEntity.getDataStatus())) {
                    periodTaskDetail.setExInfo(PerAttPeriodKDString.empDeletedTips());
                }
            }
        }
    }

    /**
     * Walks the periods in list order and lets setStorageEarliestAndLast try each index, until one
     * call marks the storage boundary and raises the SET_STORAGE flag. Later periods are then left
     * alone, so at most one boundary is set per call. Example: with monthly periods, storageTo on
     * the 10th of the second month, and a re-account time no later than the second period's end,
     * the first period is passed over. The second becomes first-not-stored and the first becomes
     * last-stored.
     */
    public void handleStorageData(List<? extends PerAttPeriod> perPeriodEntityList, AttStateInfoBO attStateInfoBO) {
        Date storageTo = attStateInfoBO.getStorageTo();
        Date allowReAccountTime = attStateInfoBO.getAllowReaccountTime();

        // 每次期间生成只能有一次设置存储期间or最晚存储期间语句块执行的机会，不然会覆盖到具备条件的前期报表
        HashMap<String, Boolean> hasSetStorage = Maps.newHashMap();
        hasSetStorage.put(SET_STORAGE, Boolean.FALSE);
        for (int i = 0; i < perPeriodEntityList.size(); i++) {
            if (Boolean.TRUE.equals(hasSetStorage.get(SET_STORAGE))) {
                break;
            }
            PerAttPeriod perPeriodEntity = perPeriodEntityList.get(i);
            setStorageEarliestAndLast(storageTo, perPeriodEntityList, i, perPeriodEntity, hasSetStorage,
                    allowReAccountTime);
        }
    }

    /**
     * 将剩余的现有期间标记为业务状态"0"并加入待保存列表
     * 
     * @param perPeriodEntityList 新算出的期间
     * @param existPeriodEntryMap 现有的期间，区分解决冲突期间
     */
    private void addUpdateExistPerAttPeriod(List<PerPeriodEntity> perPeriodEntityList,
            Map<String, PerPeriodEntity> existPeriodEntryMap) {
        if (existPeriodEntryMap != null) {
            for (PerPeriodEntity value : existPeriodEntryMap.values()) {
                // 冲突期间
                value.setBusinessStatus("0");
                perPeriodEntityList.add(value);
            }
        }
    }

    /**
     * 核算同步期间中设置考勤期间储存的起始点,
     * 并且还要对相关考勤期间的lastStorage或firstNotStorage标记做相应修改
     * 
     * @param storageDate 存储期日
     * @param perPeriodEntityList 生成的考勤期间报表
     * @param index 生成的考勤期间报表的数组下标
     * @param perPeriodEntity 生成的考勤期间报表
     * @param setStorageAttPeriod 标识是否被设置为最早存储期间或者最晚存储期间
     * @param reAccountDate 锁定后允许重算时间
     */
    private void setStorageEarliestAndLast(Date storageDate, List<? extends PerAttPeriod> perPeriodEntityList,
            int index, PerAttPeriod perPeriodEntity, Map<String, Boolean> setStorageAttPeriod, Date reAccountDate) {
        // Handles one index. The cases below are tried in order, and each marking goes through
        // storagePeriodCoreHandler, which raises the flag. If none of them applies, this index
        // leaves the flags unchanged, unless it is the final period.
        Date perAttBeginDate = perPeriodEntity.getPerAttBeginDate();
        Date perAttEndDate = perPeriodEntity.getPerAttEndDate();
        // 存储日为null,没有存储期间,本期间设为最早期间
        if (storageDate == null) {
            // With no storage date, the first period becomes the first one not stored. The flag is
            // raised at index 0, so the caller's loop ends there.
            if (index == 0) {
                storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity, reAccountDate,
                        setStorageAttPeriod);
            }
            return;
        }
        // 存储期日早于开始时间
        if (index == 0 && perAttBeginDate.compareTo(storageDate) > 0) {
            storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity, reAccountDate,
                    setStorageAttPeriod);
            return;
        }
        // 存储期日出现在本期间的情况，本期间为最早期间，前一期间为最晚期间
        if (perAttBeginDate.compareTo(storageDate) <= 0) {
            // The storage date falls inside this period, strictly before its last day. This period
            // becomes the first not stored, and the previous one, if any, becomes the last stored.
            if (perAttEndDate.compareTo(storageDate) > 0) {
                storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity, reAccountDate,
                        setStorageAttPeriod);
                return;
            } else if (perAttEndDate.compareTo(storageDate) == 0) {
                // 存储日为本期间结束日时，下一期间为最早未存储期间，本期间为最晚存储期间
                if (index < perPeriodEntityList.size() - 1) {
                    PerAttPeriod nextReport = perPeriodEntityList.get(index + 1);
                    storagePeriodCoreHandler(perPeriodEntityList, index + 1, nextReport, reAccountDate,
                            setStorageAttPeriod);
                    return;
                }
            }
        }
        // 本期间仍为当前期间最晚期间
        if (index == perPeriodEntityList.size() - 1 && perAttEndDate.compareTo(storageDate) <= 0) {
            perPeriodEntity.setLastStorage(true);
        }
    }

    /**
     * 核算同步期间中设置考勤期间储存的核心处理,若允许重算时间晚于本期间结束日,则以包含该时间的期间作为最早未存储期间
     * 
     * @param perPeriodEntityList 生成的考勤期间报表
     * @param index 生成的考勤期间报表的数组下标
     * @param perPeriodEntity 生成的考勤期间报表
     * @param setStorageAttPeriod 标识是否被设置为最早存储期间或者最晚存储期间
     * @param reAccountDate 锁定后允许重算时间
     */
    private void storagePeriodCoreHandler(List<? extends PerAttPeriod> perPeriodEntityList, int index,
            PerAttPeriod perPeriodEntity, Date reAccountDate, Map<String, Boolean> setStorageAttPeriod) {
        // If re-accounting is allowed after this period ends, the boundary moves to the period
        // containing the re-account time, and the loop keeps the last such index. When that index
        // differs from this one, only that period gets firstNotStorage; no predecessor is marked
        // last-stored. reAccountDate must not be null here. Example: this period ends on the 28th
        // and re-accounting is allowed from the 10th of the next month, so the following period is
        // marked instead.
        Date perAttEndDate = perPeriodEntity.getPerAttEndDate();
        if (reAccountDate.after(perAttEndDate)) {
            Integer otherIndex = null;
            for (int i = 0; i < perPeriodEntityList.size(); i++) {
                PerAttPeriod other = perPeriodEntityList.get(i);
                if (other.getPerAttBeginDate().compareTo(reAccountDate) <= 0
                        && other.getPerAttEndDate().compareTo(reAccountDate) >= 0) {
                    otherIndex = i;
                }
            }
            if (otherIndex != null) {
                if (otherIndex != index) {
                    PerAttPeriod perAttPeriodReport = perPeriodEntityList.get(otherIndex);
                    perAttPeriodReport.setFirstNotStorage(true);
                } else {
                    originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
                }
            } else {
                originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
            }
        } else {
            originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
        }
        // Raised in every branch, so the caller stops after the first index that reaches this
        // handler.
        setStorageAttPeriod.put(SET_STORAGE, Boolean.TRUE);
    }

    /**
     * 无锁定日设置存储期间的最初处理
     * 
     * @param perPeriodEntityList 生成的考勤期间报表
     * @param index 生成的考勤期间报表的数组下标
     * @param perPeriodEntity 生成的考勤期间报表
     */
    private void originalStoragePeriodSet(List<? extends PerAttPeriod> perPeriodEntityList, int index,
            PerAttPeriod perPeriodEntity) {
        // 本期间为最早未存储期间，前一期间为最晚存储期间
        perPeriodEntity.setFirstNotStorage(true);
        if (index >= 1) {
            PerAttPeriod perReport = perPeriodEntityList.get(index - 1);
            perReport.setLastStorage(true);
        }
    }

    /**
     * Clears the save list and the existing map on a lock or permission failure before the null
     * check, so the overload without a task detail discards its results too. At most one of the
     * two failure flags is set, because the caller's loop stops at the first failure.
     */
    private void handlePeriodTaskDetail(int perPeriodEntitySizeTotal, PeriodTaskDetail periodTaskDetail,
            List<PerPeriodEntity> perPeriodEntityList, Map<String, PerPeriodEntity> existPeriodEntryMap,
            boolean hasNotAuth, boolean hasFail, String attPeriodName) {
        if (hasFail || hasNotAuth) {
            perPeriodEntityList.clear();
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        }
        if (periodTaskDetail == null) {
            return;
        }
        // The counters are reset first, so each branch sets only the ones that apply.
        periodTaskDetail.setPerAttPeriodTotal(perPeriodEntitySizeTotal);
        periodTaskDetail.setPerAttPeriodNotExecute(0L);
        periodTaskDetail.setPerAttPeriodSuccess(0L);
        periodTaskDetail.setPerAttPeriodFail(0L);
        if (hasFail) {
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            periodTaskDetail.setExInfo(ResManager.loadKDString("期间%s已锁定。", "PerAttPeriodGenService_1",
                    "wtc-wtp-business", attPeriodName));
            periodTaskDetail.setPerAttPeriodFail(perPeriodEntitySizeTotal);
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        } else if (hasNotAuth) {
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            periodTaskDetail.setExInfo(ResManager.loadKDString("无该人员考勤期间的管理权限。",
                    "PerAttPeriodGenService_2", "wtc-wtp-business"));
            periodTaskDetail.setPerAttPeriodNotExecute(perPeriodEntitySizeTotal);
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        } else {
            // Success counts the records in the save list at this point, and the rest of the total
            // counts as not executed. Example: 5 contiguous candidates, of which 2 matched
            // existing periods, leave 3 records, so success is 3 and not executed is 2.
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            periodTaskDetail.setPerAttPeriodTotal(perPeriodEntitySizeTotal);
            periodTaskDetail.setPerAttPeriodSuccess(perPeriodEntityList.size());
            periodTaskDetail.setPerAttPeriodNotExecute(perPeriodEntitySizeTotal - perPeriodEntityList.size());
        }
    }

    /**
     * 变换成考勤期间时间刻度
     *
     * @param fileBoId 考勤档案BO id
     * @param perPeriodGenPreEntity 核算人预置数据
     * @return 时间点列表，数据不完整时为空列表
     */
    private List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> genPeriodTimeSeqPoint(long fileBoId,
            PerPeriodGenPreEntity perPeriodGenPreEntity) {
        // Returns an unsorted list of dated points; sorting happens in
        // periodTimePointTransToPerPeriodEntity. Any missing input, or any schedule without period
        // entries, yields an empty list and so no periods for this file.
        List<AttFileVersionEntity> attFileVersionEntities = perPeriodGenPreEntity.getAttFileVersionMap()
                .get(fileBoId);
        List<PeriodFileSchEntity> periodFileSchEntities = perPeriodGenPreEntity.getPeriodFileSchListMap()
                .get(fileBoId);
        Map<Long, List<PeriodEntryEntity>> periodEntryListMap = perPeriodGenPreEntity.getPeriodEntryListMap();
        if (CollectionUtils.isEmpty(attFileVersionEntities) || CollectionUtils.isEmpty(periodFileSchEntities)
                || CollectionUtils.isEmpty(periodEntryListMap)) {
            return Collections.emptyList();
        }

        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData = Lists
                .newArrayListWithExpectedSize(attFileVersionEntities.size());

        TimeSeqPointEntity<PeriodTimePointTypeEnum> lastFileTimeSeqPointEntity = null;
        // 最后一个档案版本的结束日期早于后台最大结束日期时，单独生成其结束时间点
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        Date fileMaxEndDate = null;
        for (int i = 0; i < attFileVersionEntities.size(); i++) {
            AttFileVersionEntity attFileVersionEntity = attFileVersionEntities.get(i);
            if (attFileVersionEntity != null) {
                addTimePoint(timeSeqPointResultData, attFileVersionEntity, true, PeriodTimePointTypeEnum.FILE);
                // Earlier versions, and a last version that runs to the maximum end date, get an
                // ordinary end point instead.
                if (i == attFileVersionEntities.size() - 1 && attFileVersionEntity.getEndDate().before(maxEndDate)) {
                    // 最后一个文件，并且结束日期小于最大日期，则本档案最新数据生效日期为，结束日期
                    lastFileTimeSeqPointEntity = new TimeSeqPointEntity<>(attFileVersionEntity.getId(),
                            attFileVersionEntity.getHigherLevelId(), attFileVersionEntity.getEndDate(), false);
                    lastFileTimeSeqPointEntity.setTimePointType(PeriodTimePointTypeEnum.FILE);
                    fileMaxEndDate = attFileVersionEntity.getEndDate();
                } else {
                    addTimePoint(timeSeqPointResultData, attFileVersionEntity, false, PeriodTimePointTypeEnum.FILE);
                }
            }
        }

        for (int i = 0; i < periodFileSchEntities.size(); i++) {
            PeriodFileSchEntity periodFileSchEntity = periodFileSchEntities.get(i);

            Date fileSchStartDate = periodFileSchEntity.getStartDate();
            Date fileSchEndDate = periodFileSchEntity.getEndDate();
            Long periodId = periodFileSchEntity.getPeriodId();

            // 判断是否连续
            if (i < periodFileSchEntities.size() - 1) {
                PeriodFileSchEntity nextPeriodFileSchEntity = periodFileSchEntities.get(i + 1);
                if (nextPeriodFileSchEntity != null && nextPeriodFileSchEntity.getPeriodId().equals(periodId)) {
                    periodFileSchEntity.setEqNext(true);
                }
            }

            // True when the file's final end date lies within this schedule; only then can that
            // date be tied to one of this schedule's period entries.
            boolean fileBtSch = fileMaxEndDate != null && fileSchStartDate != null && fileSchEndDate != null
                    && fileMaxEndDate.compareTo(fileSchStartDate) >= 0
                    && fileMaxEndDate.compareTo(fileSchEndDate) <= 0;

            // A single schedule without entries discards every point already built.
            List<PeriodEntryEntity> periodEntryEntities = periodEntryListMap.get(periodFileSchEntity.getId());
            if (CollectionUtils.isEmpty(periodEntryEntities)) {
                return Collections.emptyList();
            }
            Iterator<PeriodEntryEntity> periodEntryEntitiesIterator = periodEntryEntities.iterator();
            while (periodEntryEntitiesIterator.hasNext()) {
                PeriodEntryEntity periodEntryEntity = periodEntryEntitiesIterator.next();
                Date periodEntryEntityStartDate = periodEntryEntity.getStartDate();
                Date periodEntryEntityEndDate = periodEntryEntity.getEndDate();

                if (periodEntryEntityStartDate == null || periodEntryEntityEndDate == null) {
                    continue;
                }
                // Only entry boundaries lying inside the schedule become points, and the
                // schedule's own start and end points supply the missing edges. Example: for a
                // schedule starting on the 15th, the entry covering days 1 to 31 adds only its end
                // point, and the schedule start supplies day 15.
                if (periodEntryEntityStartDate.compareTo(fileSchStartDate) >= 0
                        && periodEntryEntityStartDate.compareTo(fileSchEndDate) <= 0) {
                    addTimePoint(timeSeqPointResultData, periodEntryEntity, true, PeriodTimePointTypeEnum.PERIOD_ENTRY);
                }
                if (periodEntryEntityEndDate.compareTo(fileSchStartDate) >= 0
                        && periodEntryEntityEndDate.compareTo(fileSchEndDate) <= 0) {
                    addTimePoint(timeSeqPointResultData, periodEntryEntity, false,
                            PeriodTimePointTypeEnum.PERIOD_ENTRY);
                }
                // Remembers the entries that contain the schedule's start and end dates.
                // addTimePoint copies them into the schedule points as lowerLevelId, which is why
                // those points are added only after this loop.
                if (fileSchStartDate.compareTo(periodEntryEntityStartDate) >= 0
                        && fileSchStartDate.compareTo(periodEntryEntityEndDate) <= 0) {
                    periodFileSchEntity.setStartPeriodEntryId(periodEntryEntity.getId());
                }
                if (fileSchEndDate.compareTo(periodEntryEntityStartDate) >= 0
                        && fileSchEndDate.compareTo(periodEntryEntityEndDate) <= 0) {
                    periodFileSchEntity.setEndPeriodEntryId(periodEntryEntity.getId());
                }
                // 档案最大结束日期落在本期间内时，记录所属期间
                if (fileMaxEndDate != null && fileBtSch && fileMaxEndDate.compareTo(periodEntryEntityStartDate) >= 0
                        && fileMaxEndDate.compareTo(periodEntryEntityEndDate) <= 0
                        && lastFileTimeSeqPointEntity != null) {
                    lastFileTimeSeqPointEntity.setLowerLevelId(periodEntryEntity.getId());
                }
            }
            // fileschEntity
            addTimePoint(timeSeqPointResultData, periodFileSchEntity, true, PeriodTimePointTypeEnum.FILE_SCH);
            addTimePoint(timeSeqPointResultData, periodFileSchEntity, false, PeriodTimePointTypeEnum.FILE_SCH);
        }

        // Added last; the order does not matter because the list is sorted before use.
        if (lastFileTimeSeqPointEntity != null) {
            timeSeqPointResultData.add(lastFileTimeSeqPointEntity);
        }
        return timeSeqPointResultData;

    }

    /**
     * Walks the sorted points with one open PerPeriodEntity. Start points set its begin date, and
     * end points close it through addPerPeriodResult, which returns a fresh entity to open the
     * next period. FILE points track the current version, FILE_SCH points the current schedule,
     * and PERIOD_ENTRY points mark entry boundaries.
     */
    private void periodTimePointTransToPerPeriodEntity(long personId, long fileBoId,
            List<PerPeriodEntity> perPeriodSubList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
            List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData,
            PerPeriodGenPreEntity perPeriodGenPreEntity) {
        // 锁定日期之后的同步开始日期
        Date syncStartDate = null;
        // Under an active lock, candidates beginning before the sync start are dropped. The sync
        // start is the earliest existing period beginning after lockTo, or the day after lockTo
        // when there is no such period. Example: with lockTo on the 31st and no later existing
        // period, the sync start is the 1st of the next month, so a candidate beginning on the 1st
        // of the locked month is skipped.
        if (!perPeriodGenPreEntity.isIgnoreLockTo()) {
            AttStateInfoBO stateInfo = perPeriodGenPreEntity.getAttStateInfoMap().get(fileBoId);
            if (stateInfo != null) {
                Date lockTo = stateInfo.getLockTo();
                if (lockTo != null) {
                    Map<String, PerPeriodEntity> existMap =
                            perPeriodGenPreEntity.getExistPeriodEntryListMap().get(fileBoId);
                    if (WTCCollections.isNotEmpty(existMap)) {
                        // 存在全锁定日期之后的最小日期
                        syncStartDate = existMap.values()
                                .stream()
                                .filter(p -> p.getPerAttBeginDate().compareTo(lockTo) > 0)
                                .map(PerAttPeriod::getPerAttBeginDate)
                                .min(Date::compareTo)
                                .orElse(null);
                    }
                    if (syncStartDate == null) {
                        // 锁定日期之后没有现有期间时，从锁定日期次日开始
                        syncStartDate = WTCDateUtils.addDays(lockTo, 1);
                    }
                }
            }
        }

        // The latest end date among the versions. Points after it are ignored, and a version end
        // point on exactly this date closes the tail period.
        Date fileEnd = null;
        // 若存在收到限制，档案结束日期即为最大可控日期
        List<AttFileVersionEntity> attFileVersionEntities =
                perPeriodGenPreEntity.getAttFileVersionMap().get(fileBoId);
        if (!CollectionUtils.isEmpty(attFileVersionEntities)) {
            Comparator<
                    TimeSeqPartitionEntity> reversed = Comparator.comparing(TimeSeqPartitionEntity::getEndDate)
                            .reversed();
            Optional<AttFileVersionEntity> first = attFileVersionEntities.stream().sorted(reversed).findFirst();
            if (first.isPresent()) {
                fileEnd = first.get().getEndDate();
            }
        }

        PerAttPeriodSysParamVo perAttPeriodSysParams = perPeriodGenPreEntity.getPerAttPeriodSysParams();

        TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileStartPoint = null;
        TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileSchStartPoint = null;
        PerPeriodEntity perPeriodEntity = new PerPeriodEntity();

        // Points sort by date, then starts before ends on the same date, then by the enum's
        // declaration order. Starts must come first so that a begin date is set before an end on
        // the same day closes the period.
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> comparingTimeSeqPoint = Comparator
                .comparing(TimeSeqPointEntity::getDatePoint);
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> comparingStart = Comparator
                .comparing(d -> !d.isStart());
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointEntityComparator = comparingTimeSeqPoint
                .thenComparing(comparingStart)
                .thenComparing(TimeSeqPointEntity::getTimePointType);

        timeSeqPointResultData.sort(timeSeqPointEntityComparator);
        for (TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity : timeSeqPointResultData) {
            PeriodTimePointTypeEnum timePointType = timeSeqPointEntity.getTimePointType();

            // 超出档案结束日期，直接结束
            if (fileEnd != null && timeSeqPointEntity.getDatePoint().after(fileEnd)) {
                break;
            }
            if (PeriodTimePointTypeEnum.FILE == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    currentFileStartPoint = timeSeqPointEntity;
                    // A version start supplies the begin date only when no other point has set one
                    // yet.
                    if (perPeriodEntity.getPerAttBeginDate() == null) {
                        setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                    }
                }
                // 考勤档案结束日期存在于考勤档案期间日期内
                else if (fileEnd != null && timeSeqPointEntity.getDatePoint().compareTo(fileEnd) == 0) {
                    // 来自于档案结束日期的cutEnd点 补充剩余结束日
                    if (currentFileSchStartPoint == null) {
                        // A file end reached before any schedule has started cannot close a
                        // period.
                        continue;
                    }
                    // Reuses the schedule start point to close the period at the file end. Its
                    // date becomes the file end and its lowerLevelId becomes the entry tied to
                    // that date, so addPerPeriodResult treats it as a schedule end. If no entry
                    // was tied to the file end, the period is dropped.
                    currentFileSchStartPoint.setDatePoint(timeSeqPointEntity.getDatePoint());
                    currentFileSchStartPoint.setLowerLevelId(timeSeqPointEntity.getLowerLevelId());
                    perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList, periodCutTypeEnumSetMap,
                            perPeriodEntity, currentFileSchStartPoint, currentFileStartPoint, perAttPeriodSysParams,
                            fileBoId);
                } else {
                    // Other version end points are attached to the open period as version changes
                    // inside it; addPerPeriodResult cuts or assigns the period at them.
                    perPeriodEntity.setFileTimeSeqPoint(timeSeqPointEntity);
                }
            } else if (PeriodTimePointTypeEnum.FILE_SCH == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    // The first schedule start, or one with a different period id, becomes the
                    // current schedule and replaces a begin date that came from a version start. A
                    // start with the same period id continues the earlier schedule and is ignored.
                    if (currentFileSchStartPoint == null) {
                        currentFileSchStartPoint = timeSeqPointEntity;
                        if (perPeriodEntity.getPerAttBeginDate() == null
                                || PeriodTimePointTypeEnum.FILE == perPeriodEntity.getStartTimeResourceEnum()) {
                            setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                        }
                    } else if (!currentFileSchStartPoint.getDataId().equals(timeSeqPointEntity.getDataId())) {
                        // 需要判断起始点后面配置的内容是否发生变化
                        currentFileSchStartPoint = timeSeqPointEntity;
                        if (perPeriodEntity.getPerAttBeginDate() == null
                                || PeriodTimePointTypeEnum.FILE == perPeriodEntity.getStartTimeResourceEnum()) {
                            setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                        }
                    }
                } else {
                    // A schedule end closes the period unless the next schedule continues the same
                    // period id.
                    if (!timeSeqPointEntity.isEqNext() && perPeriodEntity.getPerAttEndDate() == null) {
                        // 此时算出期间结束时间 判断是否超出本次需要生成日期
                        if (syncStartDate != null && perPeriodEntity.getPerAttBeginDate() != null
                                && perPeriodEntity.getPerAttBeginDate().compareTo(syncStartDate) < 0) {
                            // Discards a candidate beginning before the sync start by opening a
                            // fresh entity.
                            perPeriodEntity = new PerPeriodEntity();
                            continue;
                        }
                        perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList, periodCutTypeEnumSetMap,
                                perPeriodEntity, timeSeqPointEntity, currentFileStartPoint, perAttPeriodSysParams,
                                fileBoId);
                    }
                }
            } else if (PeriodTimePointTypeEnum.PERIOD_ENTRY == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    // Each period entry start sets the begin date, replacing any begin date set by
                    // a version or schedule start.
                    setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                } else {
                    // 此时算出期间结束时间 判断是否超出本次需要生成日期
                    if (syncStartDate != null && perPeriodEntity.getPerAttBeginDate() != null
                            && perPeriodEntity.getPerAttBeginDate().compareTo(syncStartDate) < 0) {
                        // The same sync-start rule applies when a period entry end closes the
                        // candidate.
                        perPeriodEntity = new PerPeriodEntity();
                        continue;
                    }
                    perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList, periodCutTypeEnumSetMap,
                            perPeriodEntity, timeSeqPointEntity, currentFileStartPoint, perAttPeriodSysParams,
                            fileBoId);
                }
            }
        }
    }

    /**
     * Stores the point's type along with the date, so a later schedule start can recognise a begin
     * date that came from a version start and replace it.
     */
    private void setPerAttPeriodBeginDate(PerPeriodEntity perPeriodEntity,
            TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity) {
        perPeriodEntity.setPerAttBeginDate(timeSeqPointEntity.getDatePoint());
        perPeriodEntity.setStartTimeResourceEnum(timeSeqPointEntity.getTimePointType());
    }

    /**
     * Closes the open period at the given end point and always returns a fresh entity for the next
     * one. It adds nothing when there is no begin date. It throws when no version start has been
     * seen. It drops a schedule-closed period whose end entry is missing or 0.
     */
    private PerPeriodEntity addPerPeriodResult(long personId, List<PerPeriodEntity> perPeriodSubList,
            Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap, PerPeriodEntity perPeriodEntity,
            TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEndEntity,
            TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileStartPoint,
            PerAttPeriodSysParamVo perAttPeriodSysParams, long fileBoId) {

        if (perPeriodSubList == null) {
            return new PerPeriodEntity();
        }
        if (perPeriodEntity == null) {
            return new PerPeriodEntity();
        }
        if (perPeriodEntity.getPerAttBeginDate() == null) {
            return new PerPeriodEntity();
        }

        // 档案开始点不存在，配置异常
        if (currentFileStartPoint == null) {
            throw new KDBizException("attFile period config error");
        }

        // 测算期间
        if (PeriodTimePointTypeEnum.FILE_SCH == timeSeqPointEndEntity.getTimePointType()) {
            perPeriodEntity.setPeriodId(timeSeqPointEndEntity.getDataId());
            // 以防用户后台直接修改基础数据产生异常数据
            if (timeSeqPointEndEntity.getLowerLevelId() == null
                    || timeSeqPointEndEntity.getLowerLevelId() == 0L) {
                return new PerPeriodEntity();
            }
            perPeriodEntity.setAttPeriodId(timeSeqPointEndEntity.getLowerLevelId());
        } else {
            perPeriodEntity.setPeriodId(timeSeqPointEndEntity.getHigherLevelId());
            perPeriodEntity.setAttPeriodId(timeSeqPointEndEntity.getId());
        }

        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList =
                perPeriodEntity.getFileTimeSeqPointList();

        // The current version start is appended after the recorded version points, so a non-empty
        // list ends with the version in force when the period ends.
        if (!CollectionUtils.isEmpty(fileTimeSeqPointList)) {
            fileTimeSeqPointList.add(currentFileStartPoint);
        }

        // 期间数据存在变更 进行截取档案时间点计算
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> cutFileData = fileTimeSeqPointList.stream()
                .filter(d -> !d.isStart())
                .collect(Collectors.toList());

        Date datePoint = timeSeqPointEndEntity.getDatePoint();

        if (!CollectionUtils.isEmpty(cutFileData) && !cutFileData.isEmpty()) {

            // Cut mode splits the period into new entities at each version end, and the original
            // entity is not saved. Example: a period from day 1 to day 31 with one version ending
            // on day 10 yields day 1–10 for that version and day 11–31 for the current version. A
            // version ending on day 31 yields day 1–31 plus an empty trailing piece that
            // addOneCutPerPeriodEntity skips.
            if (perAttPeriodSysParams.isCult()) {
                // 档案截取
                Date startDate = null;
                for (int i = 0; i < cutFileData.size(); i++) {
                    if (i == 0) {
                        startDate = perPeriodEntity.getPerAttBeginDate(); // 最小start
                    }
                    TimeSeqPointEntity<PeriodTimePointTypeEnum> cutFileTimeSeqPoint = cutFileData.get(i);
                    addOneCutPerPeriodEntity(personId, perPeriodSubList, perPeriodEntity, startDate,
                            cutFileTimeSeqPoint.getId(), cutFileTimeSeqPoint.getDatePoint(), fileBoId);
                    startDate = WTCDateUtils.addDays(cutFileTimeSeqPoint.getDatePoint(), 1);
                    if (i == cutFileData.size() - 1) {
                        // 此时档案结束日期为 最新档案版本id
                        addOneCutPerPeriodEntity(personId, perPeriodSubList, perPeriodEntity, startDate,
                                fileTimeSeqPointList.get(fileTimeSeqPointList.size() - 1).getId(), datePoint,
                                fileBoId);
                    }
                }
            } else {
                // 不截取，按归属规则取档案版本id
                Long relateFileVersionId = getRelateFileVersionId(perAttPeriodSysParams, fileTimeSeqPointList);

                setPerPeriodEntityProp(personId, perPeriodEntity, datePoint, relateFileVersionId, fileBoId);

                perPeriodSubList.add(perPeriodEntity);
            }
            // The file is recorded as cut whenever a period spans a version change, whether or not
            // the period was split.
            periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT).add(fileBoId);
        } else {
            // With no version change inside the period, it belongs to the version of the current
            // file start point.
            Long relateFileVersionId = currentFileStartPoint.getId();
            setPerPeriodEntityProp(personId, perPeriodEntity, datePoint, relateFileVersionId, fileBoId);
            perPeriodSubList.add(perPeriodEntity);
        }

        return new PerPeriodEntity();
    }

    /**
     * Business status "1" marks generated records, as opposed to the "0" given to leftover
     * existing periods.
     */
    private void setPerPeriodEntityProp(long employeeId, PerPeriodEntity perPeriodEntity, Date datePoint,
            Long relateFileVersionId, Long fileBoId) {
        perPeriodEntity.setBusinessStatus("1");
        perPeriodEntity.setFileBoId(fileBoId);
        perPeriodEntity.setEmployeeId(employeeId);
        perPeriodEntity.setPerAttEndDate(datePoint);
        perPeriodEntity.setFileId(relateFileVersionId);
    }

    /**
     * Builds the identity used to match a period with existing ones: version id, attendance period
     * id, and begin and end dates as yyyy-MM-dd, joined with underscores. A change in any part
     * gives a new key, so the old record is left over and retired. Throws IllegalArgumentException
     * if any part is null.
     */
    public String getLockUniqueKey(PerPeriodEntity perPeriodEntity) {
        if (perPeriodEntity.getFileId() == null || perPeriodEntity.getAttPeriodId() == null
                || perPeriodEntity.getPerAttBeginDate() == null || perPeriodEntity.getPerAttEndDate() == null) {
            throw new IllegalArgumentException("perAttPeriod  unique param error");
        }
        return WTCStringUtils.joinStr(String.valueOf(perPeriodEntity.getFileId()), "_",
                String.valueOf(perPeriodEntity.getAttPeriodId()), "_",
                HRDateTimeUtils.format(perPeriodEntity.getPerAttBeginDate(), "yyyy-MM-dd"), "_",
                HRDateTimeUtils.format(perPeriodEntity.getPerAttEndDate(), "yyyy-MM-dd"));
    }

    /**
     * Chooses one version for an uncut period from the attached points, whose last element is the
     * current version start. Rule "1" takes the last element and rule "2" the first recorded one.
     * Rule "3" takes the last only when WTCDateUtils.getDay of the last point's date exceeds
     * belongCustomDay. Example: with a custom day of 15, a getDay of 20 takes the last and a
     * getDay of 10 the first. Any other value throws.
     */
    private Long getRelateFileVersionId(PerAttPeriodSysParamVo perAttPeriodSysParams,
            List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList) {
        String belongType = perAttPeriodSysParams.getBelongType();
        TimeSeqPointEntity<PeriodTimePointTypeEnum> leastFileTimeSeqPoint =
                fileTimeSeqPointList.get(fileTimeSeqPointList.size() - 1);
        if ("1".equals(belongType)) {
            return leastFileTimeSeqPoint.getId();
        } else if ("2".equals(belongType)) {
            return fileTimeSeqPointList.get(0).getId();
        } else if ("3".equals(belongType)) {
            // 自定义
            int belongCustomDay = perAttPeriodSysParams.getBelongCustomDay();
            Date datePoint = leastFileTimeSeqPoint.getDatePoint();
            int day = WTCDateUtils.getDay(datePoint);
            if (day > belongCustomDay) {
                return leastFileTimeSeqPoint.getId();
            } else {
                return fileTimeSeqPointList.get(0).getId();
            }
        } else {
            throw new IllegalArgumentException("perAttPeriodSysParams error");
        }
    }

    /**
     * Adds one piece of a cut period as a new entity sharing the period and attendance period ids;
     * a piece whose end date precedes its start date is skipped.
     */
    private void addOneCutPerPeriodEntity(long personId, List<PerPeriodEntity> perPeriodResultList,
            PerPeriodEntity perPeriodEntity, Date startDate, long fileVersionId, Date datePoint, long fileBoId) {
        if (datePoint.before(startDate)) {
            return;
        }
        PerPeriodEntity addPerPeriodEntity = new PerPeriodEntity();
        addPerPeriodEntity.setPeriodId(perPeriodEntity.getPeriodId());
        addPerPeriodEntity.setAttPeriodId(perPeriodEntity.getAttPeriodId());
        addPerPeriodEntity.setPerAttBeginDate(startDate);
        setPerPeriodEntityProp(personId, addPerPeriodEntity, datePoint, fileVersionId, fileBoId);
        perPeriodResultList.add(addPerPeriodEntity);
    }

    /**
     * Turns one partition boundary into a point carrying its id and higher-level id. Schedule
     * points also carry the period id as dataId, the eqNext mark, and the start or end entry id as
     * lowerLevelId, so they must be built after those values are set. A null partition is skipped.
     */
    private void addTimePoint(List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> resultData,
            TimeSeqPartitionEntity timeSeqPartitionEntity, boolean start,
            PeriodTimePointTypeEnum periodTimePointTypeEnum) {
        if (timeSeqPartitionEntity == null) {
            return;
        }
        TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity = new TimeSeqPointEntity<>(
                timeSeqPartitionEntity.getId(), timeSeqPartitionEntity.getHigherLevelId(),
                getTimePointDate(timeSeqPartitionEntity, start), start);
        timeSeqPointEntity.setTimePointType(periodTimePointTypeEnum);
        if (PeriodTimePointTypeEnum.FILE_SCH == periodTimePointTypeEnum
                && timeSeqPartitionEntity instanceof PeriodFileSchEntity) {
            timeSeqPointEntity.setDataId(((PeriodFileSchEntity) timeSeqPartitionEntity).getPeriodId());
            timeSeqPointEntity.setEqNext(((PeriodFileSchEntity) timeSeqPartitionEntity).isEqNext());
            if (start) {
                timeSeqPointEntity
                        .setLowerLevelId(((PeriodFileSchEntity) timeSeqPartitionEntity).getStartPeriodEntryId());
            } else {
                timeSeqPointEntity
                        .setLowerLevelId(((PeriodFileSchEntity) timeSeqPartitionEntity).getEndPeriodEntryId());
            }
        }
        resultData.add(timeSeqPointEntity);
    }

    private Date getTimePointDate(TimeSeqPartitionEntity timeSeqPartitionEntity, boolean start) {
        if (start) {
            return timeSeqPartitionEntity.getStartDate();
        }
        return timeSeqPartitionEntity.getEndDate();
    }

}
