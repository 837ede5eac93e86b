package kd.wtc.wtp.business.transfer;

import java.util.ArrayList;
import java.util.Arrays;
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

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.person.AssignmentQuery;
import kd.wtc.wtbs.business.person.JobDetailsQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.dto.CheckAddAttFileParam;
import kd.wtc.wtp.common.model.file.FileCoreDataVo;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.common.transfer.AttFileTransInvokeOpTypeEnum;
import kd.wtc.wtp.common.transfer.WTPTransferResManager;

/**
 * 员工异动的考勤档案迁移服务类
 */
public class AttFileTransferService {

    private static final Log LOG = LogFactory.getLog(AttFileTransferService.class);
    /**
     * 考勤档案服务类
     */
    private final HRBaseServiceHelper ATT_FILE_SERVICE;
    /**
     * 失败的结果
     */
    private Map<Long, String> failMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Ids reported as stored, both by the append service and by operation results;
     * rollBackStopFailAttFile removes ids again when their boid is deleted.
     */
    private final Set<Object> successIds = new HashSet<>(16);
    /**
     * Employee id to failure message, filled when a SAVE row of that employee fails or a
     * stop-attendance UPDATE fails; sequentialInvokeOp then marks every later SAVE row of that
     * employee as failed with this message and leaves it out.
     */
    private final HashMap<Long, String> timeLineBoFailMap;
    /**
     * Boid to failure message for stop-attendance versions whose UPDATE failed; once all batches
     * have run, rollBackStopFailAttFile deletes every stored version carrying such a boid.
     */
    private final HashMap<Long, String> rollBackBoIdAndMsgMap;
    /**
     * entity -> employee bo id : 数据库中已存在的考勤档案信息
     */
    private Map<Long, List<DynamicObject>> boIdAndAttFileDyInDBMap = new NullableConcurrentHashMap<>(16);

    /**
     * 中断考勤的考勤标签ID
     */
    private final Long STOP_ATT_TAG = 1439131126152047616L;
    /**
     * Stop-attendance tag record loaded once per instance; getStopAttFileVersion puts it on every
     * generated version, and singleInvoke recognises stop-attendance failures by the matching tag
     * id.
     */
    private final DynamicObject STOP_ATT_TAG_DYC;

    /**
     * Apart from failMap, which attFileTransValidator replaces, none of the result maps or sets is
     * ever cleared, so results accumulate over every call made on the same instance.
     */
    public AttFileTransferService() {
        this.STOP_ATT_TAG_DYC = HRBaseServiceHelper.create("wtbd_attendtag").loadSingle(STOP_ATT_TAG);
        this.ATT_FILE_SERVICE = HRBaseServiceHelper.create("wtp_attfilebase");
        this.timeLineBoFailMap = Maps.newHashMapWithExpectedSize(16);
        this.rollBackBoIdAndMsgMap = Maps.newHashMapWithExpectedSize(16);
    }

    /**
     * 考勤组考勤档逻辑数据合法（连续）校验
     *
     * @param dataArr 数据行
     */
    public void attFileTransValidator(DynamicObject[] dataArr) {
        // Null or empty input returns before failMap is replaced, so the results of an earlier run
        // stay visible.
        if (dataArr == null || dataArr.length < 1) {
            return;
        }
        // failMap is replaced rather than cleared, so a reference obtained from getFailMap before
        // this call keeps the old contents.
        failMap = Maps.newHashMapWithExpectedSize(16);
        // groupingBy never produces an empty list, which packageAttFileVersionLinked relies on
        // when it reads the first row of each group.
        Map<Long, List<DynamicObject>> attFileGroupByEmployee = Arrays.stream(dataArr)
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        // Stored files per employee are kept in the field because checkBreakAttFileVersion, which
        // transferAttFile also calls, skips gap errors for any employee found here;
        // transferAttFile therefore depends on this call having run first.
        this.boIdAndAttFileDyInDBMap = SHRTransferCommonService.queryAttFileBo(attFileGroupByEmployee.keySet(), false);
        // 查询员工任职经历
        Map<Long, List<DynamicObject>> queryJobDetail = queryJobDetail(attFileGroupByEmployee.keySet());
        for (Map.Entry<Long, List<DynamicObject>> fileEntry : attFileGroupByEmployee.entrySet()) {
            Long employeeId = fileEntry.getKey();
            List<DynamicObject> attFileList = fileEntry.getValue();
            // The relation must be attached before checkContinuity, whose org and empstage
            // comparisons read empposorgrel from each row; if any row has no matching relation,
            // every row of the employee is rejected and the continuity check is skipped.
            if (checkAndSetEmpPosOrgRel(attFileList, queryJobDetail.get(employeeId))) {
                // 校验考勤组考勤档逻辑数据合法（连续）
                String errorMsg = checkContinuity(attFileList);
                // The message describes only the first gap found, but it is written for every row
                // of the employee.
                if (WTCStringUtils.isNotEmpty(errorMsg)) {
                    setFailMsg(attFileList, errorMsg);
                }
            } else {
                setFailMsg(attFileList, WTPTransferResManager.posEmpOrgRelLose());
            }
        }
    }

    /**
     * 校验设置单据的员工任职经历
     *
     * @param attFileList     档案列表
     * @param empPosOrgRelList 该员工的任职经历
     * @return false 档案开始日期时间落在员工任职经历空白期
     */
    private boolean checkAndSetEmpPosOrgRel(List<DynamicObject> attFileList, List<DynamicObject> empPosOrgRelList) {
        // An employee with no job relations, or with no rows, fails outright.
        if (WTCCollections.isEmpty(empPosOrgRelList) || WTCCollections.isEmpty(attFileList)) {
            return false;
        }
        for (DynamicObject attFileDy : attFileList) {
            // Rows processed before a non-matching row keep their attached relation even though
            // false is returned.
            DynamicObject empPosOrgRelDy = matchPosEmpRel(empPosOrgRelList, attFileDy.getDate("bsed"));
            if (empPosOrgRelDy == null) {
                return false;
            }
            // 设置员工任职经历
            attFileDy.set("empposorgrel", empPosOrgRelDy);
        }
        // True only when every row's bsed falls inside one of the employee's relations.
        return true;
    }

    /**
     * 考勤档案迁移
     *
     * @param option  操作选项
     * @param dataArr 生效的变动数据
     */
    public void transferAttFile(OperateOption option, DynamicObject[] dataArr) {
        // entity -> employee bo id : 人员档案迁移的数据行
        Map<Long, List<DynamicObject>> employeeAttFileMap = Arrays.stream(dataArr)
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));

        // 员工->调用operation 的顺序
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> allEmployeeInvokeList = employeeAttFileMap.values().stream()
                .map(this::buildEmployeeAttFileInvokeLinked).collect(Collectors.toList());
        // The append service splits the chains into the "new" and "append" groups and reports ids
        // it already counts as successful; these are merged before any operation runs.
        AttFileAppendTransferService appendTransferService = new AttFileAppendTransferService();
        Map<String, List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>>> stringListMap =
                appendTransferService.groupByOperationEvent(allEmployeeInvokeList, employeeAttFileMap.keySet());
        this.successIds.addAll(appendTransferService.getSuccessIds());
        // The boid map of the new group has to be built before doLinkOp, because
        // assemblyInvokeSequence empties every chain by polling its heads. It includes generated
        // stop versions and is used only for the rollback at the end.
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> newData = stringListMap.get("new");
        List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> appendData = stringListMap.get("append");
        // 档案的boid所对应的档案信息
        Map<Long, List<DynamicObject>> attFileWithBoIdMap = newData.stream().flatMap(Collection::stream)
                .filter(tuple -> Objects.nonNull(tuple.getValue())).map(Tuple::getValue).collect(Collectors.groupingBy(attFile -> attFile.getLong("boid")));
        // 两种场景的档案都需要处理保存更新操作
        doLinkOp(option, newData);
        // The new group runs completely before the append group, so append operations see every
        // first version and every failure recorded by the new group.
        doLinkOp(option, appendData);

        // Every input row ends with either a success id or a failure message; a row with neither
        // gets the generic invocation failure.
        Arrays.stream(dataArr).forEach(dyn -> {
            long dynId = WTCDynamicObjectUtils.getBaseDataId(dyn, "id");
            if (!this.successIds.contains(dynId) && (!failMap.containsKey(dynId))) {
                failMap.put(dynId, WTPTransferResManager.invokeServiceFail());
            }
        });
        // Rollback runs last, so its failWithOtherVersion messages overwrite earlier outcomes and
        // its removals from successIds are final; it covers only rows of the new group.
        rollBackStopFailAttFile(rollBackBoIdAndMsgMap, attFileWithBoIdMap);
        LOG.info("AttFileTransferService.transferAttFile:end,successIds.Size:{},failMap.Size:{}", successIds.size(), failMap.size());
    }

    /**
     * 执行档案迁移操作服务
     *
     * @param option   operationOption
     * @param linkData 待执行数据
     */
    private void doLinkOp(OperateOption option, List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> linkData) {
        // An empty or null group produces no operation call.
        if (WTCCollections.isEmpty(linkData)) {
            return;
        }
        // Turning the per-employee chains into ordered batches consumes the chains, so they are
        // empty afterwards.
        List<Tuple<AttFileTransInvokeOpTypeEnum, List<DynamicObject>>> sortCallOpList = assemblyInvokeSequence(linkData);
        sequentialInvokeOp(option, sortCallOpList);
    }

    /**
     * 按顺序调用保存或更新操作
     *
     * @param option         操作选项
     * @param sortCallOpList 按顺序排列的操作类型和档案
     */
    private void sequentialInvokeOp(OperateOption option, List<Tuple<AttFileTransInvokeOpTypeEnum, List<DynamicObject>>> sortCallOpList) {
        // Nothing to invoke when no batch was built.
        if (WTCCollections.isEmpty(sortCallOpList)) {
            return;
        }
        for (Tuple<AttFileTransInvokeOpTypeEnum, List<DynamicObject>> opListTuple : sortCallOpList) {
            // assemblyInvokeSequence can add a batch with an empty list, for example when every
            // chain was already empty, and such a batch is skipped here.
            if (WTCCollections.isEmpty(opListTuple.getValue())) {
                continue;
            }
            // Before a save, rows of employees whose earlier SAVE or stop-attendance UPDATE failed
            // get failWithBeforeAttFile with that earlier message and are left out, so an
            // employee's timeline is not continued past a failure.
            if (AttFileTransInvokeOpTypeEnum.SAVE == opListTuple.getKey()) {
                // 如果存在员工时间线失败的档案，则存入失败的结果
                opListTuple.getValue().stream().filter(dy -> timeLineBoFailMap.containsKey(WTCDynamicObjectUtils.getBaseDataId(dy, "employee")))
                        .forEach(dy -> failMap.put(dy.getLong("id"),
                                WTPTransferResManager.failWithBeforeAttFile(timeLineBoFailMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "employee")))));
                // 排除为员工时间线失败的档案，避免执行无意义的调用覆写
                List<DynamicObject> realSaveList = opListTuple.getValue().stream().filter(dy ->
                                !timeLineBoFailMap.containsKey(WTCDynamicObjectUtils.getBaseDataId(dy, "employee")))
                        .collect(Collectors.toList());
                // singleInvoke records this batch's failures in timeLineBoFailMap, which then
                // filters the next SAVE batch.
                singleInvoke(option, AttFileTransInvokeOpTypeEnum.SAVE, realSaveList);
            } else {
                // 更新 - 将首版失败的档案写入失败结果
                opListTuple.getValue().stream().filter(dy -> failMap.containsKey(dy.getLong("boid")))
                        .forEach(dy -> failMap.put(dy.getLong("id"),
                                WTPTransferResManager.failWithFirstVersion(failMap.get(dy.getLong("boid")))));
                // A failMap entry keyed by the boid means either the first version failed, because
                // its id equals the boid (see setAttFileBoInfo), or a stop version of that boid
                // failed in singleInvoke; such rows get failWithFirstVersion and are not updated.
                List<DynamicObject> realUpdateList = opListTuple.getValue().stream().filter(dy -> !failMap.containsKey(dy.getLong("boid")))
                        .collect(Collectors.toList());
                // Only rows of boids with no recorded failure reach the UPDATE operation.
                singleInvoke(option, AttFileTransInvokeOpTypeEnum.UPDATE, realUpdateList);
            }
        }
    }

    /**
     * 考勤档案迁移的单次调用服务
     *
     * @param operateOption 操作选项
     * @param opTypeEnum    调用的操作类型
     * @param attFileList   操作的数据
     */
    private void singleInvoke(OperateOption operateOption, AttFileTransInvokeOpTypeEnum opTypeEnum, List<DynamicObject> attFileList) {
        // An empty batch returns before the option variables are written.
        if (WTCCollections.isEmpty(attFileList)) {
            return;
        }

        boolean isSaveOp = AttFileTransInvokeOpTypeEnum.SAVE == opTypeEnum;
        // The variables are written onto the caller's option object, so they stay set for any
        // later call that reuses it; stillId and trans_modify are added only for UPDATE batches.
        operateOption.setVariableValue("importtag_of_datasource", "1");
        operateOption.setVariableValue("sourcetype", "shrtrans");
        // 跳过档案的校验
        operateOption.setVariableValue("ignoreValidation", "true");
        // 不更新编辑时间
        operateOption.setVariableValue("updateModifyDate", "false");
        try {
            if (!isSaveOp) {
                // 标识为更新操作类型
                operateOption.setVariableValue("stillId", "1");
                operateOption.setVariableValue("trans_modify", "1");
            }
            // All rows of the batch go to one local operation call, using the op key of the batch
            // type.
            OperationServiceImpl opService = new OperationServiceImpl();
            DynamicObject[] opDyArr = attFileList.toArray(new DynamicObject[0]);
            // 跳过权限校验
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            OperationResult operationResult = opService.localInvokeOperation(opTypeEnum.getOpKey(),
                    opDyArr, operateOption);
            // 考勤档案 调用单个操作
            TransferOpResultVo opResultVo = SHRTransferCommonService.handlerOpResult(operationResult);
            // handlerOpResult splits the operation result into stored ids and per-id failure
            // messages, and both are merged into the instance results.
            this.successIds.addAll(opResultVo.getSuccessIds());
            this.failMap.putAll(opResultVo.getFailMap());
        } catch (Exception exp) {
            // An exception fails the whole batch with the exception message; the follow-up below
            // still runs, so a thrown SAVE also blocks the employees' later SAVE batches.
            LOG.warn("SHRAttFileTransferServiceImpl.invokeOp.Exception:", exp);
            setFailMsg(attFileList, exp.getMessage());
        }
        // Failures are looked up by row id, which covers both operation failures and the exception
        // path; each failed saved row blocks its employee's later SAVE batches.
        if (isSaveOp) {
            // 如果存储操作失败，则将该失败结果存入该人员的时间线失败容器中，之后不做处理
            attFileList.stream().filter(dy -> failMap.containsKey(dy.getLong("id")))
                    .forEach(dy -> timeLineBoFailMap.put(WTCDynamicObjectUtils.getBaseDataId(dy, "employee"),
                            failMap.get(dy.getLong("id"))));
        } else {
            // For UPDATE, only failed rows carrying the stop tag start a rollback. Their boid and
            // message are recorded for rollBackStopFailAttFile, the employee's later saves are
            // blocked, and failMap gets an entry under the boid so sequentialInvokeOp skips the
            // remaining updates of that boid. A failed ordinary update keeps only its own failure.
            attFileList.stream()
                    .filter(dy -> Objects.equals(WTCDynamicObjectUtils.getBaseDataId(dy, "atttag"), STOP_ATT_TAG)
                            && failMap.containsKey(dy.getLong("id")))
                    .forEach(dy -> {
                        String failMsg = failMap.get(dy.getLong("id"));
                        rollBackBoIdAndMsgMap.put(dy.getLong("boid"), failMsg);
                        timeLineBoFailMap.put(WTCDynamicObjectUtils.getBaseDataId(dy, "employee"), failMsg);
                        // 同版的其他首条档案也要设置失败
                        failMap.put(dy.getLong("boid"), failMsg);
                    });
        }
    }

    /**
     * 组装微服务的调用顺序
     *
     * @param personAttFileLinkedList 个人的档案执行顺序
     * @return [档案操作类型， 操作的档案]
     */
    private List<Tuple<AttFileTransInvokeOpTypeEnum, List<DynamicObject>>> assemblyInvokeSequence(List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> personAttFileLinkedList) {
        // Each pass takes at most one head per employee chain, so an employee's steps keep their
        // chain order while steps of different employees share one operation call.
        List<Tuple<AttFileTransInvokeOpTypeEnum, List<DynamicObject>>> invokeOpLinked = new ArrayList<>(16);
        boolean hasNext = true;
        while (hasNext) {
            // If any non-empty chain starts with UPDATE, the pass becomes an UPDATE batch of those
            // heads, and SAVE heads wait until no chain starts with UPDATE. Example: chains
            // [S1,U1,S2] and [S3] give SAVE[S1,S3], then UPDATE[U1], then SAVE[S2].
            boolean allFirstIsBo = allBoFile(personAttFileLinkedList);
            List<DynamicObject> singleInvokeDyList = getSingleOpList(personAttFileLinkedList, allFirstIsBo);
            AttFileTransInvokeOpTypeEnum opTypeEnum;
            if (allFirstIsBo) {
                opTypeEnum = AttFileTransInvokeOpTypeEnum.SAVE;
            } else {
                opTypeEnum = AttFileTransInvokeOpTypeEnum.UPDATE;
            }
            // A tuple is added on every pass, with an empty list if all chains were empty on
            // entry; the loop ends once no chain has any node left.
            invokeOpLinked.add(new Tuple<>(opTypeEnum, singleInvokeDyList));
            // 如果存在非空的档案链，则进行循环
            hasNext = personAttFileLinkedList.stream().anyMatch(WTCCollections::isNotEmpty);
        }
        return invokeOpLinked;
    }

    /**
     * 是不是都是首条档案
     *
     * @param personAttFileLinkedList 全量
     * @return boolean
     */
    private boolean allBoFile(List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> personAttFileLinkedList) {
        // Empty chains are filtered out before getFirst is called; when no non-empty chain
        // remains, noneMatch returns true.
        Predicate<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> matchFunc =
                personAttFileLinked -> AttFileTransInvokeOpTypeEnum.UPDATE == personAttFileLinked.getFirst().getKey();
        return personAttFileLinkedList.stream().filter(WTCCollections::isNotEmpty)
                .noneMatch(matchFunc);
    }

    /**
     * 获取单次调用的数据列表
     *
     * @param personAttFileLinkedList 全量
     * @param allFirstIsBo            全量档案中档案操作类型是不是保存
     * @return 单次调用的数据
     */
    private List<DynamicObject> getSingleOpList(List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>> personAttFileLinkedList,
                                                boolean allFirstIsBo) {
        // 单次执行的档案数据
        List<DynamicObject> singleInvokeDyList = new ArrayList<>(16);
        for (LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> personAttFileList : personAttFileLinkedList) {
            // Null chains, empty chains and chains with a null head are skipped.
            if (!(personAttFileList != null && personAttFileList.size() >= 1)
                    || personAttFileList.getFirst() == null) {
                continue;
            }
            boolean isSaveKey = AttFileTransInvokeOpTypeEnum.SAVE == personAttFileList.getFirst().getKey();
            // Only chains whose head matches the batch type are polled, which removes that head;
            // the other chains keep their head for a later pass.
            if (WTCCollections.isNotEmpty(personAttFileList)
                    && isSaveKey == allFirstIsBo) {
                singleInvokeDyList.add(personAttFileList.pollFirst().getValue());
            }
        }
        return singleInvokeDyList;
    }

    /**
     * 构建员工名下的档案，执行操作的档案顺序
     *
     * @param attFileList 同一个员工的档案列表
     * @return 按顺序执行的档案链表
     */
    private LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> buildEmployeeAttFileInvokeLinked(List<DynamicObject> attFileList) {
        // 排序后的档案列表 - 算法控制执行的行为顺序
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> attFileSortList = packageAttFileVersionLinked(attFileList);
        // 检查档案版本是否存在断档的情况，包含版本断档和档案断档
        String cutOffErrorMsgStr = checkBreakAttFileVersion(attFileSortList);
        // A gap error fails every row of the employee and returns an empty chain, so none of those
        // rows reaches an operation.
        if (WTCStringUtils.isNotEmpty(cutOffErrorMsgStr)) {
            setFailMsg(attFileList, cutOffErrorMsgStr);
            return new LinkedList<>();
        }
        // 对于中间存在版本断档的档案，需要补充版本断档区间的档案
        attFileSortList = dealWithBreakAttFileVersion(attFileSortList);
        // 如果最后一条的bsled非最大结束日期,则需要补充一条中断考勤的档案
        Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> lastAttFile = attFileSortList.getLast();
        // If the last row ends before the maximum end date, a stop-attendance UPDATE starting the
        // day after its bsled is appended; for example, a last bsled of day 30 adds a version
        // running from day 31 to the maximum end date. It is added before setAttFileBoInfo, so it
        // also gets the boid of the preceding SAVE.
        if (lastAttFile != null && lastAttFile.getValue().getDate("bsled").compareTo(WTCDateUtils.getMaxEndDate()) < 0) {
            attFileSortList.addLast(new Tuple<>(AttFileTransInvokeOpTypeEnum.UPDATE, getStopAttFileVersion(lastAttFile.getValue())));
        }
        // 设置boid
        setAttFileBoInfo(attFileSortList);
        return attFileSortList;
    }

    /**
     * 校验考勤组考勤档逻辑数据合法
     *
     * @param attFileList 考勤档案
     * @return 断档错误消息
     */
    private String checkContinuity(List<DynamicObject> attFileList) {
        // Builds the same chain that transferAttFile builds, so validation and transfer classify
        // rows the same way; it also sorts attFileList in place by bsed.
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> attFileSortLinked = packageAttFileVersionLinked(attFileList);
        return checkBreakAttFileVersion(attFileSortLinked);
    }

    /**
     * 包装档案版本链表结构
     *
     * @param attFileList 员工的档案列表
     * @return 按开始有效日期排序的档案操作链表
     */
    private LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> packageAttFileVersionLinked(List<DynamicObject> attFileList) {
        // 考勤档案排序，按开始有效日期升序
        attFileList.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
        // 档案操作顺序
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> attFileSortList = new LinkedList<>();
        // 第一条档案一定是首条档案
        DynamicObject preAttFile = attFileList.get(0);
        // The caller's list has just been sorted in place by ascending bsed, and the earliest row
        // always opens a new file. An empty list would fail at get(0), but grouped input never
        // produces one.
        attFileSortList.addFirst(new Tuple<>(AttFileTransInvokeOpTypeEnum.SAVE, preAttFile));
        preAttFile = attFileSortList.getFirst().getValue();
        for (int i = 1; i < attFileList.size(); i++) {
            DynamicObject currentFile = attFileList.get(i);
            // 比较新档案与上个版本档案是否在同一行政组织，且在同一阶段（含离职阶段）
            boolean sameOrg = Objects.equals(WTCDynamicObjectUtils.getBaseDataId(preAttFile, "org"),
                    WTCDynamicObjectUtils.getBaseDataId(currentFile, "org"));
            // empstage is read from the relation attached by attFileTransValidator, so this
            // classification depends on that call having run.
            long preEmpStage = WTCDynamicObjectUtils.getBaseDataId(preAttFile.getDynamicObject("empposorgrel"), "empstage");
            long currentEmpStage = WTCDynamicObjectUtils.getBaseDataId(currentFile.getDynamicObject("empposorgrel"), "empstage");
            boolean sameEmpStage = Objects.equals(preEmpStage, currentEmpStage);
            AttFileTransInvokeOpTypeEnum opTypeEnum;
            // Example: rows in org A stage X, org A stage X and org B stage X give SAVE, UPDATE,
            // SAVE; a change of stage alone also starts a new SAVE.
            if (sameOrg && sameEmpStage) {
                // 相同行政组织 && 相同员工任职阶段 - 更新本版
                opTypeEnum = AttFileTransInvokeOpTypeEnum.UPDATE;
            } else {
                // 新建档案版本
                opTypeEnum = AttFileTransInvokeOpTypeEnum.SAVE;
            }
            // 这里添加进执行链表
            attFileSortList.addLast(new Tuple<>(opTypeEnum, currentFile));
            // Each row is compared with the row just before it, not with the first row of the
            // chain.
            preAttFile = currentFile;
        }
        return attFileSortList;
    }

    /**
     * 检查档案版本是否存在断档的情况
     * 包含版本断档和档案断档
     *
     * @param attFileSortLinked 待检查的档案链
     * @return 断档错误消息，为空则不存在断档
     */
    private String checkBreakAttFileVersion(LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> attFileSortLinked) {
        StringBuilder cutOffErrorMsg = new StringBuilder();
        // The chain must not be empty; gaps are measured between each row's bsed and the previous
        // row's bsled.
        DynamicObject preAttFile = attFileSortLinked.getFirst().getValue();
        for (int i = 1; i < attFileSortLinked.size(); i++) {
            Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> currentTuple = attFileSortLinked.get(i);
            if (currentTuple == null || currentTuple.getValue() == null) {
                continue;
            }
            DynamicObject currentFile = currentTuple.getValue();
            // Rows count as contiguous when the next bsed is no later than the day after the
            // previous bsled. Example: bsled day 10 followed by bsed day 15 leaves days 11 to 14
            // uncovered, which is a gap; a next bsed of day 11 or earlier is not.
            Date preBLSed = WTCDateUtils.addDays(preAttFile.getDate("bsled"), 1);
            Date currentBSed = currentFile.getDate("bsed");
            // 如果是已存在的员工，则不需要校验此项
            boolean containsPersonInDB = boIdAndAttFileDyInDBMap.containsKey(WTCDynamicObjectUtils.getBaseDataId(currentFile, "employee"));
            if (preBLSed.before(currentBSed) && !containsPersonInDB) {
                // 存在断档的情况
                // 比较新档案与上个版本档案是否在同一行政组织，且在同一阶段（含离职阶段）
                boolean sameOrg = Objects.equals(WTCDynamicObjectUtils.getBaseDataId(preAttFile, "org"),
                        WTCDynamicObjectUtils.getBaseDataId(currentFile, "org"));
                long preEmpStage = WTCDynamicObjectUtils.getBaseDataId(preAttFile.getDynamicObject("empposorgrel"), "empstage");
                long currentEmpStage = WTCDynamicObjectUtils.getBaseDataId(currentFile.getDynamicObject("empposorgrel"), "empstage");
                boolean sameEmpStage = Objects.equals(preEmpStage, currentEmpStage);
                // Same org and same stage reports a version gap; a different org with the same
                // stage reports a file gap; a change of stage accepts the gap without error. The
                // reported range runs from the day after the previous bsled to the day before the
                // current bsed.
                if (sameOrg && sameEmpStage) {
                    // 相同行政组织 && 相同员工任职阶段 - 版本断档的情况
                    cutOffErrorMsg.append(WTPTransferResManager.attFileVersionCutOff(preBLSed,
                            WTCDateUtils.addDays(currentBSed, -1))).append(";");
                    // Only the first gap is reported.
                    break;
                }
                if (sameEmpStage) {
                    // 相同员工任职阶段 - 档案断档的情况
                    cutOffErrorMsg.append(WTPTransferResManager.attFileCutOff(preBLSed,
                            WTCDateUtils.addDays(currentBSed, -1))).append(";");
                    break;
                }
            }
            // A row skipped because its tuple is null does not move preAttFile.
            preAttFile = currentFile;
        }
        return cutOffErrorMsg.toString();
    }

    /**
     * 对于存在断档的档案，进行断档处理（添加中断考勤的更新档案）
     *
     * @param attFileSortList 已经排序的档案
     */
    private LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> dealWithBreakAttFileVersion(LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> attFileSortList) {
        // Builds a new list so that stop versions can be inserted between the original nodes while
        // keeping their order.
        DynamicObject compareDy = attFileSortList.getFirst().getValue();
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> copySortLinked = new LinkedList<>();
        copySortLinked.add(attFileSortList.getFirst());
        for (int i = 1; i < attFileSortList.size(); i++) {
            Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> currentTuple = attFileSortList.get(i);
            if (currentTuple == null || currentTuple.getValue() == null) {
                continue;
            }
            DynamicObject currentFile = currentTuple.getValue();
            Date preBLSed = WTCDateUtils.addDays(compareDy.getDate("bsled"), 1);
            Date currentBSed = currentFile.getDate("bsed");
            // Every gap that passed checkBreakAttFileVersion, whatever its org or stage, gets a
            // stop-attendance UPDATE copied from the previous row and placed just before the row
            // that follows the gap.
            if (preBLSed.before(currentBSed)) {
                // 存在断档的情况，断档处理
                copySortLinked.add(new Tuple<>(AttFileTransInvokeOpTypeEnum.UPDATE, getStopAttFileVersion(compareDy)));
            }
            copySortLinked.add(currentTuple);
            // compareDy only ever points to original rows, never to inserted stop versions.
            compareDy = currentFile;
        }
        return copySortLinked;
    }

    /**
     * 包装断档的结束档案
     *
     * @param from 从哪个档案开始
     * @return 中断考勤的档案
     */
    private DynamicObject getStopAttFileVersion(DynamicObject from) {
        // 中断考勤版本
        DynamicObject copyDy = new DynamicObject(from.getDynamicObjectType());
        // 断档的档案与上个档案保持一致
        HRDynamicObjectUtils.copy(from, copyDy);
        // BSED为上个档案的结束日期 + 1
        copyDy.set("bsed", WTCDateUtils.addDays(from.getDate("bsled"), 1));
        // 中断考勤档案的唯一标识
        copyDy.set("id", ID.genLongId());
        // 中断考勤
        copyDy.set("atttag_id", STOP_ATT_TAG);
        // Both the id field and the referenced record are set, so the copy carries the stop tag in
        // both forms.
        copyDy.set("atttag", STOP_ATT_TAG_DYC);
        // Properties named by AttFileScheduleConfig are cleared when the entity type has them.
        for (AttFileScheduleConfig value : AttFileScheduleConfig.values()) {
            if (copyDy.containsProperty(value.getKey())) {
                copyDy.set(value.getKey(), null);
            }
        }
        // BSLED为默认结束时间
        copyDy.set("bsled", WTCDateUtils.getMaxEndDate());
        // copy runs first, so the sets above override copied values. Example: a source bsled of
        // day 10 gives a version with bsed day 11, a new id, the stop tag and bsled at the maximum
        // end date, otherwise equal to the source.
        return copyDy;
    }

    /**
     * 设置单据的考勤档案数据
     *
     * @param attFileSortList 已设置员工任职经历的档案列表
     */
    private void setAttFileBoInfo(LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> attFileSortList) {
        // boId and boStartDate carry forward from the most recent SAVE node; because every chain
        // starts with SAVE, no node keeps boId 0.
        long boId = 0L;
        Date boStartDate = null;
        MainEntityType wtteInfoMET = MetadataServiceHelper.getDataEntityType("wtp_attstateinfo");
        for (Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> node : attFileSortList) {
            DynamicObject attFile = node.getValue();
            // Example: a chain S(id 101), U, stop U, S(id 205), U gets boids 101, 101, 101, 205,
            // 205, and each UPDATE inherits its SAVE's startdate. A first version's id equals its
            // boid, which sequentialInvokeOp and rollBackStopFailAttFile rely on.
            if (AttFileTransInvokeOpTypeEnum.SAVE == node.getKey()) {
                boId = attFile.getLong("id");
                boStartDate = attFile.getDate("startdate");
                DynamicObject wtteInfo = new DynamicObject(wtteInfoMET);
                // Only SAVE nodes get a new wtp_attstateinfo object; allowreaccounttime comes from
                // trans_allowreaccounttime when that holds a Date, otherwise from the start of the
                // previous day.
                if (attFile.containsProperty("trans_allowreaccounttime") &&
                        attFile.get("trans_allowreaccounttime") instanceof Date) {
                    wtteInfo.set("allowreaccounttime", attFile.getDate("trans_allowreaccounttime"));
                } else {
                    wtteInfo.set("allowreaccounttime", WTCDateUtils.addDays(WTCDateUtils.getDayBegin(), -1));
                }
                attFile.set("wtteinfo", wtteInfo);
            }
            attFile.set("boid", boId);
            // A SAVE without a startdate leaves the startdate of the nodes after it unchanged.
            if (boStartDate != null) {
                attFile.set("startdate", boStartDate);
            }
        }
    }

    /**
     * 回滚中断考勤失败的档案以及后续版本，无需回滚正常版本的档案信息
     *
     * @param rollBackBoIdAndMsgMap 需要回滚中断考勤失败的档案以及失败信息 - bo id
     * @param attFileWithBoIdMap    这次迁移中的所有档案和档案boid
     */
    private void rollBackStopFailAttFile(Map<Long, String> rollBackBoIdAndMsgMap, Map<Long, List<DynamicObject>> attFileWithBoIdMap) {
        // Nothing happens when no stop version failed or the new group had no rows.
        if (WTCCollections.isEmpty(rollBackBoIdAndMsgMap) || WTCCollections.isEmpty(attFileWithBoIdMap)) {
            return;
        }
        // Collects every row of the new group, original or generated, whose boid had a failed stop
        // version.
        List<DynamicObject> rollBackDyList = attFileWithBoIdMap.values()
                .stream()
                .flatMap(Collection::stream)
                .filter(attFiledDy -> attFiledDy != null && rollBackBoIdAndMsgMap.containsKey(attFiledDy.getLong("boid")))
                .collect(Collectors.toList());
        // If an id appears more than once, the last boid wins.
        Map<Long, Long> rollBackIdWithBoIdMap = rollBackDyList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("boid"), (v1, v2) -> v2));
        List<Long> rollBackIdList = rollBackDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // The delete filters boid against row ids. Because each first version's id equals its
        // boid, every affected boid is in the list, so all stored versions of it are removed,
        // including versions that were saved successfully.
        if (WTCCollections.isEmpty(rollBackIdList)) {
            return;
        }
        // 首版或后续版本发生错误，需要把连带错误的后续版本也需要删除
        ATT_FILE_SERVICE.deleteByFilter(new QFilter("boid", "in", rollBackIdList).toArray());
        // Every rolled-back row gets failWithOtherVersion with its boid's message, overwriting any
        // earlier message; a missing or zero boid gets an empty message.
        rollBackIdList.forEach(rollBackId -> {
            Long boId = rollBackIdWithBoIdMap.get(rollBackId);
            if (boId != null && boId != 0) {
                String errorMsg = rollBackBoIdAndMsgMap.get(boId);
                failMap.put(rollBackId, WTPTransferResManager.failWithOtherVersion(errorMsg));
            } else {
                failMap.put(rollBackId, WTPTransferResManager.failWithOtherVersion(""));
            }
        });
        // Rolled-back ids are removed from successIds so callers no longer see them as stored.
        this.successIds.removeIf(rollBackIdList::contains);
    }

    /**
     * 考勤档案初始化和更新
     *
     * @param dataArr 考勤档案
     * @param isSave  是否为新增数据
     */
    public static void handlerAttFile(DynamicObject[] dataArr, boolean isSave) {
        // 过滤掉员工为空的数据
        Predicate<DynamicObject> employeeFilterPredicate = dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee") != 0L;

        // 获取员工ID集合
        Set<Long> employeeIdSet = Arrays.stream(dataArr)
                .filter(employeeFilterPredicate)
                .map(dy -> dy.getDynamicObject("employee").getLong("id"))
                .collect(Collectors.toSet());

        // 查询人员与任职经历的关系
        Map<Long, List<Long>> assignmentMap = queryAssignmentMap(employeeIdSet);

        // 查询员工任职经历
        Map<Long, List<DynamicObject>> queryJobDetail = queryJobDetail(employeeIdSet);

        // 查询已存在的人员最新版本考勤档案
        Map<Long, List<DynamicObject>> existsAttFileMapByEmployeeId = queryAttFileAlreadyExists(employeeIdSet);

        // 遍历考勤档案，将员工信息初始化到每一行考勤档案中
        Arrays.stream(dataArr).filter(employeeFilterPredicate).forEach(attFileDy -> {
            // 从考勤档案获取员工ID
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee");

            // 获取任职经历数据
            Map<Long, List<Long>> employeeAssignmentMap = assignmentMap.entrySet().stream()
                    .filter(entry -> Objects.equals(entry.getKey(), employeeId))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (existing, replacement) -> replacement));

            // 获取员工任职经历数据
            Map<Long, List<DynamicObject>> employeeQueryJobDetail = queryJobDetail.entrySet().stream()
                    .filter(entry -> Objects.equals(entry.getKey(), employeeId))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (existing, replacement) -> replacement));

            // 获取任职经历集合，封装成FileCoreDataVo
            FileCoreDataVo fileCoreDataVo = initEmpInfo(employeeAssignmentMap, employeeQueryJobDetail, attFileDy);

            // 初始化考勤档案数据和补充更新考勤档案信息
            initAndUpdateView(fileCoreDataVo, attFileDy, existsAttFileMapByEmployeeId, isSave);

            // 考勤档案标记为非当前版本
            attFileDy.set("iscurrentversion", false);
        });
    }

    /**
     * 将任职经历信息填充到FileCoreDataVo实体中
     *
     * @param empIdToAssignmentMap 人员ID为key，任职经历信息为value
     * @param jobDetailsMap        人员-任职经历信息集合
     * @param attFileDy            考勤档案行
     * @return 返回任职经历核心数据集合vo
     */
    private static FileCoreDataVo initEmpInfo(Map<Long, List<Long>> empIdToAssignmentMap, Map<Long, List<DynamicObject>> jobDetailsMap, DynamicObject attFileDy) {
        // 获取员工ID
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee");

        // 获取生效日期
        Date fileBSed = attFileDy.getDate("bsed");

        // 初始化FileCoreDataVo对象
        FileCoreDataVo fileCoreDataVo = new FileCoreDataVo();
        // The map passed in holds at most this employee's entry, because handlerAttFile filters it
        // per row.
        fileCoreDataVo.setEmpIdToAssignmentMap(empIdToAssignmentMap);

        // 获取人员对应的任职经历ID
        List<Long> assignmentIds = empIdToAssignmentMap.get(employeeId);
        // Without assignments for the employee, only the assignment map is set and no relation id
        // is stored in the vo.
        if (WTCCollections.isNotEmpty(assignmentIds)) {
            // 获取任职经历对应的 员工-任职经历与人员业务关系
            Map<Long, List<Long>> assignmentIdToEmpPosOrgRelMap = jobDetailsMap.values().stream()
                    .flatMap(Collection::stream)
                    .sorted(Comparator.comparing(dy -> dy.getDate("startdate")))
                    .collect(Collectors.groupingBy(dy -> dy.getLong("assignment.id"),
                            Collectors.mapping(dy -> dy.getLong("id"), Collectors.toList())));
            // Relations are sorted by startdate before grouping, so each assignment's list of
            // relation ids is in startdate order.
            fileCoreDataVo.setAssignmentIdToEmpPosOrgRelMap(assignmentIdToEmpPosOrgRelMap);

            // 执行子类业务Vo数据获取方法
            for (Map.Entry<Long, List<DynamicObject>> entry : jobDetailsMap.entrySet()) {
                List<DynamicObject> value = entry.getValue();
                for (DynamicObject empPosOrgRelDy : value) {
                    // Every relation in the map is added to the vo, not only the one matching this
                    // row.
                    fileCoreDataVo.addFileCoreDataVo(empPosOrgRelDy);
                }
            }

            // 从任职经历集合中匹配对应的任职经历到fileCoreDataVo的empPosOrgRelId
            List<DynamicObject> empPosOrgRelList = jobDetailsMap.get(employeeId);
            // Picks the relation covering the row's bsed with the latest enddate; with no match
            // the relation id stays unset.
            DynamicObject empPosOrgRelDy = matchPosEmpRel(empPosOrgRelList, fileBSed);
            if (empPosOrgRelDy != null) {
                fileCoreDataVo.setEmpPosOrgRelId(WTCDynamicObjectUtils.getBaseDataId(empPosOrgRelDy, "id"));
            }
        }
        return fileCoreDataVo;
    }


    /**
     * 初始化考勤档案数据和补充更新考勤档案信息
     *
     * @param fileCoreDataVo          任职经历核心数据集合vo
     * @param attFileDy               考勤档案DynamicObject信息
     * @param existsAttFileMapByEmpId 人员存在的最新版本考勤档案
     * @param isSave                  是否为新增数据
     */
    private static void initAndUpdateView(FileCoreDataVo fileCoreDataVo, DynamicObject attFileDy, Map<Long, List<DynamicObject>> existsAttFileMapByEmpId, boolean isSave) {
        // A row without a matched relation or without relation data is left untouched here; the
        // caller still clears its iscurrentversion flag.
        if (fileCoreDataVo == null || fileCoreDataVo.getEmpPosOrgRelToFileCoreDataVo() == null || fileCoreDataVo.getEmpPosOrgRelId() == null) {
            LOG.info("initFileDyAndUpdateView getFileSaveDto is null");
            return;
        }

        // 从FileCoreDataVo中获取文件保存数据
        FileSaveDto fileSaveDto = (FileSaveDto) fileCoreDataVo.getEmpPosOrgRelToFileCoreDataVo().get(fileCoreDataVo.getEmpPosOrgRelId());
        if (fileSaveDto == null) {
            LOG.info("initFileDyAndUpdateView getFileSaveDto is null");
            return;
        }
        LOG.info("initFileDyAndUpdateView getFileSaveDto：{}", fileSaveDto.toString());

        // 根据操作类型（保存或更新），调用相应的初始化或更新方法
        if (isSave) {
            // 初始化文件数据
            AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto, attFileDy, null);
        } else {
            // 更新文件数据
            AttFileCoreDataService.getInstance().updateFileEmpDataByFileSaveDto(fileSaveDto, attFileDy, null);
            // 获取文件的编号
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee");
            // On update, the number is copied from the employee's current stored file with the
            // same boid; if no such file exists, the row keeps its own number.
            if (existsAttFileMapByEmpId.containsKey(employeeId)) {
                List<DynamicObject> existAttFileDyList = existsAttFileMapByEmpId.get(employeeId);
                Optional<DynamicObject> attFileBoOpt = existAttFileDyList.stream().filter(dy -> Objects.equals(WTCDynamicObjectUtils.getBaseDataId(dy, "boid"),
                        WTCDynamicObjectUtils.getBaseDataId(attFileDy, "boid"))).findFirst();
                attFileBoOpt.ifPresent(dynamicObject -> attFileDy.set("number", dynamicObject.getString("number")));
            }
        }

        // 检查文件保存数据的有效性
        AttFileCheckService checkInstance = AttFileCheckService.getInstance();
        // Checks run with operate-check turned off on the instance returned by getInstance.
        checkInstance.setOperateCheck(Boolean.FALSE);
        // The row is checked alone, against the vo's relation data, after init or update has
        // filled it.
        checkInstance.checkAddAttFile(CheckAddAttFileParam.of(fileCoreDataVo.getEmpPosOrgRelToFileCoreDataVo(), Collections.singletonList(attFileDy), true));

        // 更新文件的管理单元属性
        long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "adminorg");
        long affiliateAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "affiliateadminorg");
        // ismanaged is true when the adminorg and affiliateadminorg ids differ and false when they
        // are equal.
        attFileDy.set("ismanaged", !Objects.equals(adminOrgId, affiliateAdminOrgId));
    }


    /**
     * 查询人员与任职经历的关系
     *
     * @param employeeIds 人员ID集合
     * @return 返回员工与任职经历的关系（人员ID为key，任职经历ID集合为value）
     */
    private static Map<Long, List<Long>> queryAssignmentMap(Set<Long> employeeIds) {
        // 创建AssignmentQuery对象，并设置默认基本字段查询
        AssignmentQuery assignmentQuery = AssignmentQuery.of(employeeIds);

        // 设置查询字段
        assignmentQuery.setSelectFields("id,employee.id,orgtype.id,isprimary,adminorg.id,country.id,persongroup.id,startdate");

        // 设置允许查询的行政组织
        assignmentQuery.setOrgTypeId(PreDataOtClassify.OTCLASSIFY_ADMINORG);

        // 根据员工ID集合查询任职经历
        Map<Long, List<DynamicObject>> assignmentsMap = WTCAssignmentQuerySupport.queryAssignmentsMapByEmployeeBoIds(assignmentQuery);

        // 获取任职经历的关联数据
        Map<Long, List<DynamicObject>> assignmentMagsMap = AttFileCoreDataService
                .getInstance()
                .getAssignmentMagMap(employeeIds, assignmentsMap.values()
                        .stream()
                        .flatMap(Collection::stream)
                        .map(dy -> dy.getLong("id"))
                        .collect(Collectors.toSet()));

        // 将人员ID和任职经历ID集合映射为一个Map
        return assignmentMagsMap.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, value -> value.getValue()
                        .stream()
                        .map(dy -> dy.getLong("assignment"))
                        .distinct()
                        .collect(Collectors.toList()), (existing, replacement) -> replacement));
    }

    /**
     * 查询任职经历
     *
     * @param employeeIds 人员ID集合
     * @return 返回任职经历信息
     */
    private static Map<Long, List<DynamicObject>> queryJobDetail(Set<Long> employeeIds) {
        // 创建JobDetailsQuery对象，并设置默认基本字段查询
        JobDetailsQuery jobDetailsQuery = JobDetailsQuery.of(employeeIds);

        // 设置查询主任职
        jobDetailsQuery.setPrimaryJob(Boolean.TRUE);

        // 设置允许查询的行政组织
        jobDetailsQuery.setOrgTypeId(PreDataOtClassify.OTCLASSIFY_ADMINORG);

        // 设置查询字段
        jobDetailsQuery.setSelectFields("id,assignment.id,assignment.number,assignment.country.id,assignment.persongroup.id,"
                + "assignment.orgtype.id,assignment.isprimary,"
                + "employee.id,"
                + "employee.name,"
                + "employee.gender.id,"
                + "employee.empnumber,postype.id,posstatus.id,isprimary,startdate,enddate,"
                + "company.id,adminorg.id,"
                + "position.id,"
                + "job.id,"
                + "workplace.id,"
                + "contractworkplace.id,timeseq,orgrelseq,isdeleted,empstage");

        // 根据员工ID集合查询任职经历
        return WTCAssignmentQuerySupport.queryJobDetailsMapByEmployeeBoIds(jobDetailsQuery);
    }

    /**
     * 查询人员最新的考勤档案
     *
     * @param employeeIdSet 人员ID集合
     * @return 返回人员最新的考勤档案（按员工分组）
     */
    private static Map<Long, List<DynamicObject>> queryAttFileAlreadyExists(Set<Long> employeeIdSet) {
        // Empty input returns an immutable empty map without running a query.
        if (WTCCollections.isEmpty(employeeIdSet)) {
            return Collections.emptyMap();
        }

        // 创建AttFileQueryParam对象，并指定查询参数
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Only the fields that initAndUpdateView reads are loaded: id, employee, boid and number.
        attFileQueryParam.setProperties("id,employee,boid,number");
        attFileQueryParam.setEmployeeSetIds(employeeIdSet);
        // Only current versions are queried, so the number copied by boid comes from the current
        // stored version.
        attFileQueryParam.setBeCurrent(true);

        // 调用AttFileQueryService查询考勤档案
        List<DynamicObject> existAttFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        // 按照员工ID进行分组
        return existAttFileDyList.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
    }


    /**
     * 从员工任职经历中匹配当前考勤档案的生效日期是在员工任职经历有效期内的员工任职经历
     *
     * @param empPosRelList 备选的员工任职经历
     * @param bSedDate      考勤档案生效时间
     * @return 当前考勤档案的生效日期是在员工任职经历有效期内的员工任职经历
     */
    private static DynamicObject matchPosEmpRel(List<DynamicObject> empPosRelList, Date bSedDate) {
        // Null or empty candidates give null.
        if (WTCCollections.isEmpty(empPosRelList)) {
            return null;
        }
        // The row's bsed must fall between a relation's startdate and enddate, as betweenDay
        // defines it.
        Predicate<DynamicObject> matchEmpPosRel = empPosRel -> WTCDateUtils.betweenDay(bSedDate,
                empPosRel.getDate("startdate"), empPosRel.getDate("enddate"));
        // 返回 当前考勤档案的生效日期是在员工任职经历有效期内的员工任职经历
        // 匹配结果可能不唯一，取结束日期最晚的一条员工任职经历
        List<DynamicObject> matchedEmpPosRelList = empPosRelList.stream()
                .filter(matchEmpPosRel)
                .sorted(Comparator.comparing(empPosRel -> empPosRel.getDate("enddate")))
                .collect(Collectors.toList());
        // No covering relation gives null.
        if (WTCCollections.isEmpty(matchedEmpPosRelList)) {
            return null;
        }
        // Several relations can cover the date; sorting by ascending enddate and taking the last
        // picks the one ending latest. Example: relations ending on day 20 and at the maximum end
        // date that both cover bsed day 15 return the second.
        return matchedEmpPosRelList.get(matchedEmpPosRelList.size() - 1);
    }

    /**
     * 设置数据的失败消息
     *
     * @param attFileList 数据集合
     * @param errorMsg    错误详情
     */
    private void setFailMsg(List<DynamicObject> attFileList, String errorMsg) {
        printDebugLog("AttFileTransferService.addFailMsg:failData:{},errorMsg:{}",
                attFileList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()), errorMsg);
        // A later call overwrites any earlier message for the same id.
        attFileList.forEach(dy -> failMap.put(dy.getLong("id"), errorMsg));
    }

    /**
     * Returns the live map, not a copy; keys include row ids, generated stop-version ids and
     * boids, and attFileTransValidator replaces the map, so it should be fetched again after that
     * call.
     */
    public Map<Long, String> getFailMap() {
        return failMap;
    }

    /**
     * Returns the live set, which rollBackStopFailAttFile can still shrink within transferAttFile.
     */
    public Set<Object> getSuccessIds() {
        return successIds;
    }

    private void printDebugLog(String msg, Object... args) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(msg, args);
        }
    }
}
