/*
 * Keeps per-record concurrency locks as rows in the task concurrency-control table, so only one
 * task type processes an attendance file at a time. lockFileBoIds holds a distributed lock while
 * it checks for existing rows and inserts missing ones, which keeps the check and the insert
 * atomic across nodes. cacheAttFileSynAndSetOp locks before an operation and records the ids it
 * won in the operation options. removeFileSynOpCache reads those ids back and deletes their rows,
 * so the two must be called as a pair under the same key.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

public class AttFileSyncService {

    public static AttFileSyncService getInstance() {
        return WTCAppContextHelper.getBean(AttFileSyncService.class);
    }

    /**
     * 获取需要忽略锁校验的异动类型
     */
    private static final String IGNORE_BIZCODES = WTCAppContextHelper.getProjectParams()
            .getString("kd.wtc.wtp.attfile.sync.lock.ignore.bizcodes", "");

    private static final String LOCK_KEY = "AttFileTaskSynLockKey";

    /**
     * Every task-type code in the enum; unlocking deletes rows of all of them.
     */
    private static final Set<String> ALL_BIZCODES = Arrays.stream(
            AttFileTaskCacheInfoEnum.values()).map(AttFileTaskCacheInfoEnum::getCode).collect(Collectors.toSet());

    /**
     * Every task-type code in the enum, minus those named in the project parameter; lock checks
     * consider only these types.
     */
    private static final Set<String> LOCK_BIZCODES = new HashSet<>(ALL_BIZCODES);
    static {
        if (HRStringUtils.isNotEmpty(IGNORE_BIZCODES)) {
            // The parameter is split on commas without trimming, so codes must be listed without
            // surrounding spaces to match.
            Arrays.asList(IGNORE_BIZCODES.split(",")).forEach(LOCK_BIZCODES::remove);
        }
    }

    /**
     * Read-only check that takes no lock: it returns id to task type for ids already locked, and
     * an empty map when none are.
     */
    public Map<Long, String> checkFileBoIds(Set<Long> boIdSet) {
        if (WTCCollections.isEmpty(boIdSet)) {
            return Collections.emptyMap();
        }
        Map<Long, String> fileVidMap = Maps.newHashMapWithExpectedSize(boIdSet.size());

        DynamicObject[] lockDbColl = TaskConcurrencyCtrlHelper.getInstance().queryByTypesAndKeys(LOCK_BIZCODES, new ArrayList<>(boIdSet));
        if (lockDbColl != null && lockDbColl.length > 0) {
            for (DynamicObject lockDy : lockDbColl) {
                // 已在执行中，返回已加锁的信息
                fileVidMap.put(lockDy.getLong("key"), lockDy.getString("tasktype"));
            }
        }
        return fileVidMap;
    }

    /**
     * 加锁并缓存业务对象
     * <p>
     * 加锁成功后返回未加锁成功的业务对象id
     *
     * @param boIdSet 需要加锁的业务对象id
     * @param attFileTaskCacheInfoEnum attFileTaskCacheInfoEnum
     * @return 已加锁id
     */
    public Map<Long, String> lockFileBoIds(Set<Long> boIdSet, AttFileTaskCacheInfoEnum attFileTaskCacheInfoEnum) {
        if (WTCCollections.isEmpty(boIdSet)) {
            return Collections.emptyMap();
        }

        // 默认锁超时时间 10秒
        long tryLockTime = WTCAppContextHelper.getWTCParams().getLong("kd.wtc.wtp.attfile.sync.lock.timeout", 10 * 1000L);

        Map<Long, String> fileVidMap = Maps.newHashMapWithExpectedSize(boIdSet.size());
        final String lockKey = WTCCacheUtils.getKey("wtp", LOCK_KEY);
        Map<Long, String> cacheMap = Maps.newHashMapWithExpectedSize(boIdSet.size());
        // The distributed lock spans both the query and the save, so two callers cannot both see
        // an id as free and both insert it.
        try (DLock lock = DLock.create(lockKey)) {
            // 采用可释放分布式锁，设置超时时间
            if (lock.tryLock(tryLockTime)) {

                DynamicObject[] lockDbColl = TaskConcurrencyCtrlHelper.getInstance().queryByTypesAndKeys(LOCK_BIZCODES, new ArrayList<>(boIdSet));
                if (lockDbColl == null || lockDbColl.length == 0) {
                    // 全部需要锁定
                    for (Long boId : boIdSet) {
                        cacheMap.put(boId, attFileTaskCacheInfoEnum.code);
                    }
                } else {
                    // 部分需要锁定,已存在的不能覆盖
                    Map<Long, DynamicObject> existCacheMap = Arrays.stream(lockDbColl)
                            .collect(Collectors.toMap(dy->dy.getLong("key"), Function.identity(), (v1,v2)->v2));
                    // Example: ids {1,2,3} with an existing row for 2 of type X saves rows for 1
                    // and 3 and returns {2=X}. The returned map lists ids that were already
                    // locked, not the ones just locked.
                    for (Long boId : boIdSet) {
                        DynamicObject lockDy = existCacheMap.get(boId);
                        if (!existCacheMap.containsKey(boId)) {
                            cacheMap.put(boId, attFileTaskCacheInfoEnum.code);

                        } else {
                            // 已在执行中，返回已加锁的信息
                            fileVidMap.put(boId, lockDy.getString("tasktype"));
                        }
                    }
                }

                if (WTCCollections.isNotEmpty(cacheMap)) {
                    List<DynamicObject> lockDys = new ArrayList<>(cacheMap.size());
                    for (Map.Entry<Long, String> entry : cacheMap.entrySet()) {
                        DynamicObject lockDy =
                                TaskConcurrencyCtrlHelper.getInstance().generateDy(entry.getKey(), entry.getKey(), entry.getKey(), entry.getValue());
                        lockDys.add(lockDy);
                    }

                    // 在新事务中保存锁定数据
                    try (TXHandle tx = TX.requiresNew()) {
                        TaskConcurrencyCtrlHelper.getInstance().save(lockDys.toArray(new DynamicObject[0]));
                    }

                }
            } else {
                // Raised when the distributed lock is not acquired within the wait time; nothing
                // is saved.
                throw new KDBizException(AttFileKDString.getLockTimeOut());
            }
        }

        return fileVidMap;
    }

    public void unLockFileBoIds(Set<Long> fileBoIdSet) {
        if (WTCCollections.isEmpty(fileBoIdSet)) {
            return;
        }
        try (TXHandle requiresNew = TX.requiresNew()) {
            // Deletes rows of every lock type for these ids, whichever task created them.
            TaskConcurrencyCtrlHelper.getInstance().deleteByTypesAndKeys(ALL_BIZCODES, new ArrayList<>(fileBoIdSet));
        }
    }


    /**
     * 缓存任务执行中的人员信息，进行加锁，并重新设置操作过程中的并发控制参数信息
     */
    public Map<Long, String> cacheAttFileSynAndSetOp(OperateOption option, Set<Long> synFileBoIdSet, AttFileTaskCacheInfoEnum attFileTaskCacheInfoEnum, String removeKey) {
        // Mutates the caller's set: ids locked by another task are removed. Only the ids this call
        // locked are stored as JSON under removeKey for later release. An empty input stores
        // nothing and returns an empty map.
        if (WTCCollections.isNotEmpty(synFileBoIdSet)) {
            Map<Long, String> taskRunData = AttFileSyncService.getInstance().lockFileBoIds(synFileBoIdSet, attFileTaskCacheInfoEnum);
            if (WTCCollections.isNotEmpty(taskRunData)) {
                synFileBoIdSet.removeAll(taskRunData.keySet());
            }
            option.setVariableValue(removeKey, JSON.toJSONString(synFileBoIdSet));
            return taskRunData;
        }
        return Collections.emptyMap();
    }

    /**
     * 释放任务执行中的人员信息，释放API操作后的并发缓存控制参数数据
     */
    public void removeFileSynOpCache(OperateOption operateOption, String removeKey) {
        // Does nothing if removeKey was never set. If every id was locked elsewhere, the stored
        // "[]" parses to an empty set and unLockFileBoIds returns early.
        Map<String, String> variables = operateOption.getVariables();
        String fileRemoveStr = variables.get(removeKey);
        if (HRStringUtils.isNotEmpty(fileRemoveStr)) {
            Set<Long> set = JSON.parseObject(fileRemoveStr, Set.class);
            AttFileSyncService.getInstance().unLockFileBoIds(set);
        }
    }

}
