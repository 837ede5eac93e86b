/*
 * Splits incoming attendance file version chains, one LinkedList per person, into persons with no
 * stored files and persons whose stored files must be matched, and decides for each version of the
 * latter whether it is saved, updated or skipped. groupByOperationEvent is the entry point: it
 * loads stored versions with stop-tagged ones removed and routes each chain by employee id against
 * boIdAndAttFileDyInDBMap. Chains for persons with stored files go through the per-person
 * putExistSuccessAndReturnUpdate overload, then through supplementStopAttFile, which puts a
 * stop-tagged version after each version that ends before the max end date. Versions whose boid is
 * not a stored one get bsled and enddate stretched to the max end date. Versions identical to
 * stored ones are dropped, and their ids are collected in successIds for the instance's whole
 * lifetime.
 */
package kd.wtc.wtp.business.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.transfer.AttFileTransInvokeOpTypeEnum;

/**
 * 增、追加操作
 *
 * @desc 档案同步之增、追加
 */
public class AttFileAppendTransferService {

    private static final Log LOG = LogFactory.getLog(AttFileAppendTransferService.class);

    /**
     * 无薪停薪档案的考勤标签id
     */
    private final Long STOP_ATT_TAG = 1439131126152047616L;

    /**
     * 无薪停薪档案的考勤标签
     */
    private final DynamicObject  STOP_ATT_TAG_DYC = HRBaseServiceHelper.create("wtbd_attendtag").loadSingle(this.STOP_ATT_TAG);

    /**
     * 成功同步的档案数据id
     */
    private final Set<Long> successIds;

    /**
     * successIds starts empty and only grows: each skipped identical version adds its id, and
     * nothing here clears it, so one instance reports successes from every groupByOperationEvent
     * call it has served.
     */
    public AttFileAppendTransferService() {
        this.successIds = new HashSet<>(16);
    }

    /**
     * 人员id 与数据库中已存在的档案
     */
    private final Map<Long, List<DynamicObject>> boIdAndAttFileDyInDBMap = new NullableConcurrentHashMap<>(16);

    /**
     * 按业务类型(追加、新增)分类
     *
     * @param allBoAndVersionList 人员档案版本 boId,attFileValue
     * @param personIdSet         本次需要读取的人员id
     * @return 分理结果
     */
    public Map<String, List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>>> groupByOperationEvent
    (List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> allBoAndVersionList, Set<Long> personIdSet) {
        // 1、读数据库里以前所有的版本数据
        // 2、判断是否已存在, 且是否追加
        // 3、执行追加逻辑
        // 4、返回所有需要新增和修改的数据
        final Map<String, List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>>> result
                = Maps.newHashMapWithExpectedSize(3);
        // Null or empty input returns before any query, still with both "new" and "append" keys,
        // so callers can read either key without a null check.
        if (WTCCollections.isEmpty(allBoAndVersionList)) {
            // 没有需要处理的人员档案数据
            result.put("new", Collections.emptyList());
            result.put("append", Collections.emptyList());
            return result;
        }
        Map<Long, List<DynamicObject>> personAttFileVersionDBMap = new HashMap<>(16);
        // For each person, queryAttFileVersion returns the stored versions, and stop-tagged
        // versions are removed from them. Overlap matching therefore sees only ordinary versions,
        // and stop versions are rebuilt later by supplementStopAttFile.
        SHRTransferCommonService.queryAttFileVersion(personIdSet, false)
                .forEach((key, val) -> personAttFileVersionDBMap.put(key, this.filterStopAttFile(val)));
        this.boIdAndAttFileDyInDBMap.putAll(SHRTransferCommonService.queryAttFileBo(personIdSet, false));
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> newAllBoAndVersionList = new ArrayList<>(10);
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> appendOrExistDataList = new ArrayList<>(10);
        allBoAndVersionList.forEach(lk -> {
            // Routing uses the employee of the chain's first version: a person absent from
            // boIdAndAttFileDyInDBMap counts as new, and every other chain goes to the append
            // path, except an empty chain (its rows failed validation), which goes to neither.
            if (WTCCollections.isNotEmpty(lk) &&
                    !this.boIdAndAttFileDyInDBMap.containsKey(
                            WTCDynamicObjectUtils.getBaseDataId(lk.iterator().next().getValue(), "employee"))) {
                // 找到所有新增人员的数据
                newAllBoAndVersionList.add(lk);
            } else if (WTCCollections.isNotEmpty(lk)) {
                appendOrExistDataList.add(lk);
            }
        });
        // 根据持久化数据, 判断数据应该追加, 还是已存在
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> newOrUpdateData =
                this.putExistSuccessAndReturnUpdate(appendOrExistDataList, personAttFileVersionDBMap);
        // New persons have nothing stored to line up with, so every version in their chains gets
        // the max end date on both bsled and enddate.
        newAllBoAndVersionList.forEach(lk -> lk.forEach(at -> {
            at.getValue().set("bsled", WTCDateUtils.getMaxEndDate());
            at.getValue().set("enddate", WTCDateUtils.getMaxEndDate());
        }));
        result.put("new", newAllBoAndVersionList);
        // "append" holds SAVE and UPDATE tuples for persons with stored files; versions found
        // identical to stored ones are already omitted.
        result.put("append", newOrUpdateData);

        return result;
    }

    /**
     * 根据持久化数据, 判断数据应该追加, 还是已存在
     * 这里为了区分 已存在 还是 追加, 统计 正常档案的 boid
     *
     * @param appendOrExistDataList   数据
     * @param personAttFileVersionDBMap 人员的档案数据
     * @return 待新增和修改的数据 ,已存在不做操作
     */
    private List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>>
        putExistSuccessAndReturnUpdate(List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> appendOrExistDataList,
                                       Map<Long, List<DynamicObject>> personAttFileVersionDBMap) {
        // Each chain is matched against that person's stored files and versions and then padded
        // with stop versions; results for all persons go into one list in input order.
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> result = Lists.newArrayListWithExpectedSize(appendOrExistDataList.size());
        // 区分已存在的数据, 存在的数据不做操作
        Set<Long> existBoIdInDB = new HashSet<>(16);
        for (LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> personLinkData : appendOrExistDataList) {
            // 此处只考虑 追加 和已存在的 档案数据
            long personId = WTCDynamicObjectUtils.getBaseDataId(personLinkData.iterator().next().getValue(),
                    "employee");
            // Both lookups must be non-empty. A person routed here without stored versions or
            // stored files aborts the whole batch with a KDBizException instead of being treated
            // as new.
            if (WTCCollections.isEmpty(personAttFileVersionDBMap.get(personId))
                    || WTCCollections.isEmpty(this.boIdAndAttFileDyInDBMap.get(personId))) {
                throw new KDBizException(ResManager.loadKDString("根据人员无法找到档案数据。", "SHRAttFileTransferServiceImpl_3", "wtc-wtp-business"));
            }
            // On duplicate boids the later file wins. existBoIdInDB collects the stored boids of
            // every processed person, so the final pass below can tell stored boids from ones
            // assigned in this run.
            Map<Long, DynamicObject> boIdAndDyMap = this.boIdAndAttFileDyInDBMap.get(personId).stream()
                    .collect(Collectors.toMap(file -> file.getLong("boid"), file -> file, (existing, replacement) -> replacement));
            existBoIdInDB.addAll(boIdAndDyMap.keySet());
            // Versions are grouped by boid so the overload can compare an incoming version with
            // all stored versions of the file it matched.
            Map<Long, List<DynamicObject>> boIdAndVersionMap = personAttFileVersionDBMap.get(personId).stream()
                    .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "boid")));
            // 先移除无薪停薪档案, 由后续逻辑重新补充
            personLinkData.removeIf(item -> item.getValue().get("atttag_id").equals(this.STOP_ATT_TAG));
            // The line before removes incoming stop-tagged versions from the caller's chain in
            // place, so the overload matches only ordinary versions.
            LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> personLinkDataNew
                    = this.putExistSuccessAndReturnUpdate(personLinkData, boIdAndDyMap, boIdAndVersionMap);
            // 只有追加的档案， 才需要补充无薪停岗
            result.add(this.supplementStopAttFile(personLinkDataNew, boIdAndDyMap.keySet()));
        }
        // 已存在的不动, 不存在的置成有效期
        result.forEach(lk -> {
            // This pass runs after supplementStopAttFile, so stop versions start from the original
            // bsled. Only versions whose boid is not stored are then stretched to the max end
            // date; for example, a SAVE version whose boid was set from its own id.
            lk.forEach(at -> {
                if (!existBoIdInDB.contains(at.getValue().getLong("boid"))) {
                    at.getValue().set("bsled", WTCDateUtils.getMaxEndDate());
                    at.getValue().set("enddate", WTCDateUtils.getMaxEndDate());
                }
            });
        });
        return result;
    }

    /**
     * 补充无薪停岗
     *
     * @param linkAttFileData      同步过来的追加数据
     * @param existAttFileBoIdInDB 数据库存在的档案boId
     * @return 新的数据链
     */
    private LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> supplementStopAttFile(
            LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> linkAttFileData, Set<Long> existAttFileBoIdInDB) {
        // An empty chain yields a fresh empty LinkedList, not the input list.
        if (WTCCollections.isEmpty(linkAttFileData)) {
            return Lists.newLinkedList();
        }
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> withStopAttFile = Lists.newLinkedList();
        for (Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> attFileData : linkAttFileData) {
            DynamicObject shrAttFileDy = attFileData.getValue();


            // 已存在, 直接添加, 不做操作
            if (existAttFileBoIdInDB.contains(shrAttFileDy.getLong("boid"))) {
                // Versions of a stored boid pass through unchanged and never get a stop version
                // after them.
                withStopAttFile.add(attFileData);
                continue;
            }

            // step1 判断是否需要处理 stop
            Optional<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> lastOptional =
                    this.getLastEle(withStopAttFile);

            // 上一条为同一 boid 的无薪停岗时, 由当前数据替换
            if (lastOptional.isPresent() && lastOptional.get().getValue().get("atttag_id").equals(this.STOP_ATT_TAG)
                    && lastOptional.get().getValue().getLong("boid") == shrAttFileDy.getLong("boid")) {
                // Worked case: version A (boid 5, ending day 90) is followed by a stop version
                // starting day 91. When B with boid 5 comes next, that stop version is removed and
                // B takes its place. A stop version therefore survives only after the last version
                // of a boid run.
                withStopAttFile.removeLast();
            }
            withStopAttFile.add(attFileData);

            // 生成无薪停岗版本, 生效日期 = bsled + 1
            if (shrAttFileDy.getDate("bsled").compareTo(WTCDateUtils.getMaxEndDate()) < 0) {
                // A version ending before the max end date is followed by a stop version, tagged
                // UPDATE, which starts the day after its bsled.
                DynamicObject stopAttFileVersion =
                        this.getStopAttFileVersion(shrAttFileDy);
                withStopAttFile.add(new Tuple<>(
                        AttFileTransInvokeOpTypeEnum.UPDATE, stopAttFileVersion));
            }
        }
        return withStopAttFile;
    }

    /**
     * 根据持久化数据, 判断数据应该追加, 还是已存在
     *
     * @param personLinkData      同步过来的追加的数据
     * @param boIdAndDyMap        数据库存在的档案  boid-> attFileDy
     * @param boIdAndVersionMap 持久化数据
     * @return 处理数据, 返回新的数据链
     */
    private LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> putExistSuccessAndReturnUpdate(
            LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> personLinkData,
            Map<Long, DynamicObject> boIdAndDyMap, Map<Long, List<DynamicObject>> boIdAndVersionMap) {
        // 需要新增还是需要更新
        // 临时存储待处理的值
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> personLinkDataNew = Lists.newLinkedList();
        // The stored versions of all this person's boids are flattened into one map from boid to
        // (startdate, enddate). For a boid with several versions, only the range of the first one
        // met is kept.
        Map<Long, Tuple<Date, Date>> attFileEffectTime = this.getAttFileEffectTime(
                boIdAndVersionMap.values().stream().filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList())
        );
        Set<Long> attFileBoIdInDB = boIdAndDyMap.keySet();
        for (Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> personLinkDatum : personLinkData) {

            DynamicObject shrAttFileDy = personLinkDatum.getValue();
            // findEffectAttFileBoId throws if the incoming bsed or bsled is null, so every version
            // that reaches the branches below has both dates.
            Optional<Long> effectAttFileBoId = this.findEffectAttFileBoId(attFileEffectTime, shrAttFileDy);

            // 未匹配到生效档案时 boid 为 0
            Long matchBoId = effectAttFileBoId.orElse(0L);
            DynamicObject attFileBoDyInDB = boIdAndDyMap.get(matchBoId);
            boolean sameOrg = attFileBoDyInDB != null && Objects.equals(WTCDynamicObjectUtils.getBaseDataId(attFileBoDyInDB, "org"),
                    WTCDynamicObjectUtils.getBaseDataId(shrAttFileDy, "org"));
            boolean sameEmp = attFileBoDyInDB != null && Objects.equals(WTCDynamicObjectUtils.getBaseDataId(attFileBoDyInDB, "employee"),
                    WTCDynamicObjectUtils.getBaseDataId(shrAttFileDy, "employee"));
            // The version counts as unmatched when no stored file overlaps it (matchBoId 0) or
            // when the overlapping file belongs to another org or employee.
            if (matchBoId == 0 || !sameOrg || !sameEmp) {
                // 未匹配到库中档案: 与上一条衔接则更新, 否则新增
                Optional<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> last = this.getLastEle(personLinkDataNew);
                AttFileTransInvokeOpTypeEnum typeEnum;
                // SAVE, with the version's own id as boid, applies when the chain is still empty,
                // when the previous version belongs to a stored file, or when the current version
                // does not continue the previous one. Otherwise the version becomes an UPDATE that
                // reuses the previous boid. Example: the previous new version ends on day 90 with
                // the same org and employee, and the current one starts on day 91, so it is an
                // UPDATE.
                if (!last.isPresent() || attFileBoIdInDB.contains(last.get().getValue().getLong("boid"))
                        || !this.linkLastElement(last.get().getValue(), shrAttFileDy)) {
                    typeEnum = AttFileTransInvokeOpTypeEnum.SAVE;
                    // 对新增的档案做 boid 的处理
                    shrAttFileDy.set("boid", shrAttFileDy.getLong("id"));
                } else {
                    // 不用覆盖保存, 直接更新阔档的日期
                    typeEnum = AttFileTransInvokeOpTypeEnum.UPDATE;
                    // 处理 boid
                    shrAttFileDy.set("boid", last.get().getValue().getLong("boid"));
                }
                personLinkDataNew.add(new Tuple<>(typeEnum, shrAttFileDy));
            } else {
                // 按日期阔挡,日期一样表示相同数据不需要处理
                List<DynamicObject> attFileDys = boIdAndVersionMap.get(effectAttFileBoId.get());
                // A stored version of the matched boid with the same bsed and bsled counts as
                // already synced: its id goes into successIds and it is left out of the returned
                // chain.
                Predicate<DynamicObject> isSameVersion = attFileDy -> attFileDy.getDate("bsed").equals(shrAttFileDy.getDate("bsed"))
                        && attFileDy.getDate("bsled").equals(shrAttFileDy.getDate("bsled"));
                // 相同数据
                if (attFileDys.stream().anyMatch(isSameVersion)) {
                    this.successIds.add(shrAttFileDy.getLong("id"));
                    continue;
                }
                // 覆盖更新
                this.synShrAndDBAttFileDy(shrAttFileDy, attFileBoDyInDB,
                        Sets.newHashSet("wtteinfo", "wtteinfo", "boid", "startdate", "enddate"));
                // The lines above copied wtteinfo, boid, startdate and enddate from the stored
                // file. The UPDATE therefore keeps the stored boid and file-level dates while
                // carrying the incoming bsed, bsled and other fields.
                personLinkDataNew.add(new Tuple<>(AttFileTransInvokeOpTypeEnum.UPDATE, shrAttFileDy));
            }
        }
        return personLinkDataNew;
    }

    /**
     * 查找与新档案日期有交叉且最早生效的档案
     *
     * @param attFileEffectTime 档案的生效时间
     * @param attFileDy         新档案
     * @return boId
     */
    private Optional<Long> findEffectAttFileBoId(Map<Long, Tuple<Date, Date>> attFileEffectTime, DynamicObject attFileDy) {
        Date bsed = attFileDy.getDate("bsed");
        Date blsed = attFileDy.getDate("bsled");
        if (bsed == null || blsed == null) {
            LOG.warn("attFile startTime and end Time can not be null,attFileVId = {},bsed = {},blsed = {}",
                    attFileDy.getLong("id"), bsed, blsed);
            throw new KDBizException(ResManager.loadKDString("档案开始日期与结束日期不能为空。",
                    "SHRAttFileTransferServiceImpl_0", "wtc-wtp-business"));
        }
        // Keeps the stored files whose startdate–enddate range has a non-empty cross with the
        // incoming bsed–bsled range, as WTCDateUtils.getTimeCross computes it on LocalDate pairs.
        List<Map.Entry<Long, Tuple<Date, Date>>> collect = attFileEffectTime.entrySet().stream()
                .filter(entry -> WTCCollections.isNotEmpty(WTCDateUtils.getTimeCross(
                        new Tuples.Tuple2<>(WTCDateUtils.toLocalDate(entry.getValue().getKey()),
                                WTCDateUtils.toLocalDate(entry.getValue().getValue())),
                        new Tuples.Tuple2<>(WTCDateUtils.toLocalDate(bsed), WTCDateUtils.toLocalDate(blsed))
                ))).collect(Collectors.toList());
        if (WTCCollections.isEmpty(collect)) {
            return Optional.empty();
        }
        // Among overlapping files, the earliest startdate wins. Example: boid 5 spans days 1–180
        // and boid 7 spans day 181 to the max end date; an incoming version for days 150–240
        // overlaps both, so boid 5 is returned.
        return collect.stream().sorted(Comparator.comparing(entry -> entry.getValue().getKey())).findFirst().map(Map.Entry::getKey);
    }

    /**
     * 用数据库中的档案信息覆盖同步数据的指定属性
     */
    private void synShrAndDBAttFileDy(DynamicObject shrAttFileDy, DynamicObject dbAttFileDy, Set<String> properties) {
        // With no properties there is nothing to copy, and the null check on the stored file is
        // skipped.
        if (WTCCollections.isEmpty(properties)) {
            return;
        }
        if (dbAttFileDy == null) {
            LOG.warn("attFile boId in db can not find current version ,boid = {}", shrAttFileDy.getLong("boid"));
            throw new KDBizException(ResManager.loadKDString("档案无法找到bo版本数据。",
                    "SHRAttFileTransferServiceImpl_2", "wtc-wtp-business"));
        }
        // Each value is taken as-is from the stored file and overwrites the incoming value,
        // including the boid.
        properties.forEach(p -> shrAttFileDy.set(p, dbAttFileDy.get(p)));
    }


    /**
     * 数据同步是否连接两段数据
     *
     * @param lastEle      链的最后一个数据
     * @param shrAttFileDy 同步过来的数据
     * @return true : 连接; false 不连接
     */
    private boolean linkLastElement(DynamicObject lastEle, DynamicObject shrAttFileDy) {
        if (lastEle == null) {
            return false;
        }
        // 上一条结束日期 + 1 天 == 当前开始日期
        boolean linkData = WTCDateUtils.addDays(lastEle.getDate("bsled"), 1).equals(shrAttFileDy.getDate("bsed"));
        // Example: a previous bsled of day 90 links to a current bsed of day 91, while a bsed of
        // day 92 leaves a gap and does not link. The org and employee base data ids must also be
        // equal.
        boolean sameOrg = Objects.equals(WTCDynamicObjectUtils.getBaseDataId(lastEle, "org"),
                WTCDynamicObjectUtils.getBaseDataId(shrAttFileDy, "org"));
        boolean sameEmp = Objects.equals(WTCDynamicObjectUtils.getBaseDataId(lastEle, "employee"),
                WTCDynamicObjectUtils.getBaseDataId(shrAttFileDy, "employee"));
        return linkData && sameOrg && sameEmp;
    }




    /**
     * 获取人员档案的生效时间
     *
     * @param attFileBoList 档案版本数据
     * @return k-boId, v1-startTime, v2-endTime
     */
    private Map<Long, Tuple<Date, Date>> getAttFileEffectTime(List<DynamicObject> attFileBoList) {
        if (WTCCollections.isEmpty(attFileBoList)) {
            return Collections.emptyMap();
        }
        // Keyed by boid. For a duplicate boid the first value is kept, and a version with a null
        // startdate or enddate is logged and then aborts the whole call with a KDBizException.
        return attFileBoList.stream().filter(Objects::nonNull).collect(Collectors.toMap(
                dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "boid"),
                dy -> {
                    Date startDate = dy.getDate("startdate");
                    Date endDate = dy.getDate("enddate");
                    if (startDate == null || endDate == null) {
                        String errorMessage = String.format("attFile startTime and endTime cannot be null, attFileBoId = %d, startTime = %s, endTime = %s",
                                WTCDynamicObjectUtils.getBaseDataId(dy, "boid"), startDate, endDate);
                        LOG.warn(errorMessage);
                        throw new KDBizException(ResManager.loadKDString("档案开始日期与结束日期不能为空。",
                                "SHRAttFileTransferServiceImpl_0", "wtc-wtp-business"));
                    }
                    return new Tuple<>(startDate, endDate);
                },
                (o1, o2) -> o1
        ));
    }

    /**
     * 获取链的最后一个元素
     *
     * @param linkedList list 链
     * @return 最后一个元素
     */
    private Optional<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>
    getLastEle(LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> linkedList) {
        if (WTCCollections.isEmpty(linkedList)) {
            return Optional.empty();
        }
        // Reads the tail without removing it; supplementStopAttFile uses this to inspect the tail
        // before it decides on removeLast.
        return Optional.of(linkedList.getLast());
    }


    /**
     * 过滤 考勤标签 == 无薪停岗
     *
     * @param attFileDyList 数据库查询到的供加档使用的版本
     * @return 无 无薪停岗
     */
    private List<DynamicObject> filterStopAttFile(List<DynamicObject> attFileDyList) {
        if (WTCCollections.isEmpty(attFileDyList)) {
            return Collections.emptyList();
        }
        // Applied to stored versions only. The predicate calls equals on the stored atttag_id
        // value, so a version is dropped when that value equals the Long tag id in STOP_ATT_TAG.
        return attFileDyList.stream().filter(dy -> !dy.get("atttag_id").equals(this.STOP_ATT_TAG)).collect(Collectors.toList());
    }

    /**
     * 根据封存的档案版本数据, 生成无薪停岗档案
     *
     * @param from 封存数据档案版本
     * @return 无薪停岗档案版本
     */
    private DynamicObject getStopAttFileVersion(DynamicObject from) {
        // The stop version is a new object of the source's type, filled by
        // HRDynamicObjectUtils.copy from the source version and then given its own generated id.
        DynamicObject copyDy = new DynamicObject(from.getDynamicObjectType());
        HRDynamicObjectUtils.copy(from, copyDy);
        // bsed is read from the source, which stays unchanged. Example: a source ending on day 90
        // gives a stop version starting on day 91.
        copyDy.set("bsed", WTCDateUtils.addDays(from.getDate("bsled"), 1));
        copyDy.set("id", ID.genLongId());
        // Both the tag id and the tag object are set; the tag object was loaded from
        // wtbd_attendtag when this instance was built.
        copyDy.set("atttag_id", this.STOP_ATT_TAG);
        copyDy.set("atttag", this.STOP_ATT_TAG_DYC);
        // 重置排班
        for (AttFileScheduleConfig value : AttFileScheduleConfig.values()) {
            // Every schedule key listed in AttFileScheduleConfig is set to null, so the stop
            // version carries none of the source's scheduling.
            copyDy.set(value.getKey(), null);
        }
        copyDy.set("bsled", WTCDateUtils.getMaxEndDate());
        return copyDy;
    }

    /**
     * Returns the live set, not a copy: callers see later additions and can change it.
     */
    public Set<Long> getSuccessIds() {
        return this.successIds;
    }
}
