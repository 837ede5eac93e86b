/*
 * Imports attendance schedule rows into per-employee schedule records that are tied to attendance
 * file versions. Rows are grouped by employee and split into batches. Each batch is then
 * preprocessed, which means each row is matched to a covering attendance file version and given a
 * new global id, and is saved through the platform "save" operation. Saves run in rounds, so each
 * employee's schedules are written in date order, one per round. Failed non-time-history records
 * are deleted again by attendance file version id. Results are mapped from generated schedule ids
 * back to the source row ids, and every source row ends up either successful or carrying a failure
 * reason.
 */
package kd.wtc.wtp.business.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.transfer.model.AttFileScheduleHandlerResultVo;
import kd.wtc.wtbs.common.transfer.model.AttFileScheduleModel;
import kd.wtc.wtbs.common.transfer.model.EmployeeScheduleModel;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.common.transfer.WTPTransferResManager;

/**
 * 排班数据转入服务
 *
 **/
public class AttFileScheduleTransferService {

    private static final Log LOG = LogFactory.getLog(AttFileScheduleTransferService.class);

    /**
     * 待处理排班类型，可通过构造函数赋值或重写 getAttFileSchType
     */
    public final List<AttFileScheduleConfig> attFileScheduleConfigList;

    /**
     * Metadata for the attendance file base entity, used to build a lightweight reference object
     * (id, org, employee) that each generated schedule stores in its attfileid field.
     */
    public static final DynamicObjectType ATT_FILE_BASE_TYPE = EntityMetadataCache.getDataEntityType("wtp_attfilebase");


    /**
     * 获取待处理排班类型
     */
    protected List<AttFileScheduleConfig> getAttFileSchType() {
        // Subclasses may override this to change which schedule types are generated, validated and
        // rolled back; every public entry point reads the types through this method.
        return this.attFileScheduleConfigList;
    }

    public AttFileScheduleTransferService(List<AttFileScheduleConfig> attFileScheduleConfigList) {
        this.attFileScheduleConfigList = attFileScheduleConfigList;
    }

    /**
     * 校验排班对象逻辑
     *
     * @param dataList 转入数据
     */
    public TransferOpResultVo validatorSchedule(List<DynamicObject> dataList) {
        // Runs only the preprocessing step and never saves, so the result carries failures such as
        // broken schedule continuity but no success ids; note that preprocessing sorts the passed
        // list in place and draws global ids.
        TransferOpResultVo result = new TransferOpResultVo();
        if (WTCCollections.isEmpty(dataList)) {
            return result;
        }
        List<AttFileScheduleConfig> transferScheduleEnumList = this.getAttFileSchType();
        AttFileScheduleHandlerResultVo dataHandlerResult = handlerFileScheduleList(dataList, transferScheduleEnumList);
        Map<Long, String> failIdMap = dataHandlerResult.getFailIdMap();
        result.getFailMap().putAll(failIdMap);
        return result;
    }

    /**
     * 排班数据转入
     *
     * @param dataList 转入数据
     * @return 成功和失败转入id信息
     */
    public TransferOpResultVo batchTransfer(List<DynamicObject> dataList) {
        TransferOpResultVo result = new TransferOpResultVo();
        if (WTCCollections.isEmpty(dataList)) {
            return result;
        }
        List<AttFileScheduleConfig> transferScheduleEnumList = this.getAttFileSchType();

        // Batch size counts employees, not rows, and defaults to 100 when the parameter is absent.
        int singleBatchSize = WTCAppContextHelper.getWTCParams().getIntValue("wtc.wtp.shrtrans.schbatchsize", 100);
        List<List<DynamicObject>> batchOpList = new ArrayList<>(30);
        // groupingBy collects into a hash map, so this sort does not fix batch order; what matters
        // is that all rows of one employee land in the same batch.
        dataList.sort(Comparator.comparing(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));

        Map<Long, List<DynamicObject>> employeeDyMap = dataList.stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        int employeeDyMapSize = employeeDyMap.size();
        // Ceiling division: 250 employees with a batch size of 100 gives 250/100 = 2 plus one for
        // the remainder of 50, so three batches of 100, 100 and 50 employees.
        int batchSize = employeeDyMapSize / singleBatchSize;
        if (employeeDyMapSize % singleBatchSize > 0) {
            batchSize++;
        }
        for (int batchIndex = 0; batchIndex < batchSize; batchIndex++) {
            // Each pass streams the same unchanged map, so skip/limit walk one stable iteration
            // order and the batches never overlap or miss an employee.
            List<DynamicObject> batchDoDataTransferDyList = employeeDyMap.entrySet().stream()
                    .skip((long) batchIndex * singleBatchSize)
                    .limit(singleBatchSize)
                    .map(Map.Entry::getValue)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            batchOpList.add(batchDoDataTransferDyList);
        }
        // Batches run one after another, each with its own preprocessing, save and rollback; a
        // failure in one batch does not stop the next.
        List<TransferOpResultVo> opResultVos = batchOpList.stream()
                .map(singleOpList -> this.doDataTransfer(singleOpList, transferScheduleEnumList))
                .collect(Collectors.toList());
        // Per-batch results are already keyed by source row id, so they can be merged directly.
        opResultVos.forEach(vo -> {
            result.getSuccessIds().addAll(vo.getSuccessIds());
            result.getFailMap().putAll(vo.getFailMap());
        });
        return result;
    }

    /**
     * 人员排班信息转入逻辑
     *
     * @param dataList 转入数据
     */
    private TransferOpResultVo doDataTransfer(List<DynamicObject> dataList,
                                              List<AttFileScheduleConfig> transferScheduleEnumList) {
        // 处理数据原始格式
        AttFileScheduleHandlerResultVo dataHandlerResult = handlerFileScheduleList(dataList, transferScheduleEnumList);
        // 执行排班信息保存服务
        List<TransferOpResultVo> opResultVos = invokeSchSaveOp(dataHandlerResult.getScheduleOpListMap());
        // 获取实际成功转入唯一标识（基于排班表id）
        Set<Object> successIds = getOpResultSuccessIds(opResultVos);
        // Failure keys here are generated schedule ids, not source row ids.
        Map<Long, String> failMap = getOpResultFailMap(opResultVos);
        // An id reported as both succeeded and failed, for example when one schedule type saved
        // and another did not, counts only as a failure.
        successIds.removeIf(failMap::containsKey);
        // 回撤执行失败内容
        rollBackFailSch(dataHandlerResult.getScheduleIdAndAttFileIdMap(),
                failMap.keySet(),
                transferScheduleEnumList);
        // 取转入数据id
        Map<Long, Long> scheduleIdAndFileIdMap = dataHandlerResult.getScheduleIdAndFileIdMap();
        // Translates schedule ids back to the source row ids through the map built during
        // preprocessing; ids this batch did not generate are dropped.
        Set<Object> realSuccessIdSet = successIds.stream()
                .filter(scheduleIdAndFileIdMap::containsKey)
                .filter(id -> id instanceof Long)
                .map(scheduleIdAndFileIdMap::get)
                .collect(Collectors.toSet());

        // Failure reasons are moved onto source row ids too; if two schedule ids ever mapped to
        // one row, the later reason would win.
        Map<Long, String> realFailMap = failMap.keySet().stream()
                .filter(scheduleIdAndFileIdMap::containsKey)
                .collect(Collectors.toMap(scheduleIdAndFileIdMap::get, failMap::get, (v1, v2) -> v2));
        // Preprocessing failures such as broken continuity are keyed by source row id already and
        // overwrite any save reason for the same row.
        realFailMap.putAll(dataHandlerResult.getFailIdMap());

        printDebugLog("AttFileScheduleTransferService.doDataTransfer：realSuccessIdSet:{},realFailMap:{}", realSuccessIdSet, realFailMap);

        // Rows that neither saved nor failed are those without an employee, without an attendance
        // file version with status 1, or without a version covering both their dates; they are
        // reported with the unpicked-version reason.
        dataList.stream().map(dy -> dy.getLong("id"))
                .filter(id -> !realSuccessIdSet.contains(id) && !realFailMap.containsKey(id))
                .forEach(id -> realFailMap.put(id, WTPTransferResManager.unPickAttFileVersion()));
        return new TransferOpResultVo(realSuccessIdSet, realFailMap);
    }

    /**
     * 预处理排班数据，将转入数据处理成可存储基础数据
     *
     * @param dataList 转入数据
     * @return 可操作排班信息map
     */
    private AttFileScheduleHandlerResultVo handlerFileScheduleList(List<DynamicObject> dataList,
                                                                   List<AttFileScheduleConfig> handlerScheduleEnumList) {
        // An empty type list yields an empty result, so nothing is generated or saved.
        if (WTCCollections.isEmpty(dataList) || WTCCollections.isEmpty(handlerScheduleEnumList)) {
            return new AttFileScheduleHandlerResultVo();
        }

        // Sorting by effective date before grouping keeps each employee's rows in date order,
        // which the continuity check and the first-schedule end-date rule both depend on.
        dataList.sort(Comparator.comparing(dy -> dy.getDate("bsed")));

        // Rows without an employee are left out here and only surface later as unmatched in
        // doDataTransfer.
        Map<Long, List<DynamicObject>> employeeScheduleFileMap = dataList.stream()
                .filter(dy -> dy.containsProperty("employee") && dy.getDynamicObject("employee") != null)
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));

        // Only employees that have at least one attendance file version appear in attFileMap, so
        // employees without one produce no schedules at all.
        Map<Long, List<DynamicObject>> attFileMap = SHRTransferCommonService.queryAttFileVersion(employeeScheduleFileMap.keySet(), false);

        // Holds every version's boid; generateAttFileScheduleModel removes a boid once its first
        // time-history schedule is built.
        Set<Long> attFileBoSet = attFileMap.values().stream()
                .flatMap(Collection::stream)
                .map(attFile -> attFile.getLong("boid"))
                .collect(Collectors.toSet());

        // One global id is reserved per grouped row up front; rows that end up unmatched simply
        // leave their ids unused.
        int genIdSize = employeeScheduleFileMap.values().stream()
                .mapToInt(List::size)
                .sum();
        // A LinkedList so poll() can hand out ids one at a time inside the lambda below.
        LinkedList<Long> idLink = Arrays.stream(DB.genGlobalLongIds(genIdSize))
                .boxed()
                .collect(Collectors.toCollection(LinkedList::new));
        // Schedule id to source row id, used to report results against the caller's rows.
        Map<Long, Long> scheduleIdAndFileIdMap = new HashMap<>(idLink.size());
        // Schedule id to attendance file version id, used by the rollback to find what to delete.
        Map<Long, Long> scheduleIdAndAttFileIdMap = new HashMap<>(idLink.size());
        List<EmployeeScheduleModel> employeeScheduleModelList = new ArrayList<>(16);
        Map<Long, String> failMap = new HashMap<>(16);
        // 处理人员排班转入数据
        for (Map.Entry<Long, List<DynamicObject>> entry : attFileMap.entrySet()) {
            List<DynamicObject> scheduleFileList = employeeScheduleFileMap.get(entry.getKey());
            // Only versions whose attendance status is "1" are used; the removal changes the list
            // inside attFileMap.
            if (!WTCCollections.isEmpty(scheduleFileList) && !WTCCollections.isEmpty(entry.getValue())) {
                // 排除考勤状态不为1的考勤档案版本
                entry.getValue().removeIf(attFileVersion -> attFileVersion.containsProperty("atttag") &&
                        !"1".equals(attFileVersion.getString("atttag.attendstatus")));
                // If any gap or overlap is found, every row of that employee fails together and
                // nothing is generated for them.
                if (!checkScheduleConnect(scheduleFileList)) {
                    // 排班存在断联（时间上不连续），则视为数据异常，该人员排班均不做转入
                    scheduleFileList.stream()
                            .filter(dy -> dy.containsProperty("id") && dy.get("id") instanceof Long)
                            .forEach(dy -> failMap.put((Long) dy.get("id"), WTPTransferResManager.attFileSchVersionCutOff()));
                } else {
                    // Collects this employee's schedules in date order; packageOpList later
                    // consumes them from the front.
                    EmployeeScheduleModel employeeScheduleModel = new EmployeeScheduleModel(entry.getKey());
                    // 为每条排班数据匹配覆盖其生效期间的考勤档案版本，生成排班
                    for (DynamicObject scheduleFile : scheduleFileList) {
                        // A version matches only if it covers both the row's start and end day;
                        // the first match in list order is used, and a row with no match gets no
                        // id and no schedule.
                        entry.getValue().stream()
                                .filter(attFile -> WTCDateUtils.betweenDay(scheduleFile.getDate("bsed"), attFile.getDate("bsed"), attFile.getDate("bsled")) &&
                                        WTCDateUtils.betweenDay(scheduleFile.getDate("bsled"), attFile.getDate("bsed"), attFile.getDate("bsled")))
                                .findFirst()
                                .ifPresent(attFile -> {
                                    // Each matched row consumes exactly one id, and that same id
                                    // is used for every schedule type generated from that row.
                                    Long scheduleId = idLink.poll();
                                    employeeScheduleModel.addSchedule(generateAttFileScheduleModel(attFile, scheduleFile, scheduleId, handlerScheduleEnumList, attFileBoSet));
                                    // 缓存排班数据id和排班前对应关系
                                    scheduleIdAndFileIdMap.put(scheduleId, scheduleFile.getLong("id"));
                                    scheduleIdAndAttFileIdMap.put(scheduleId, attFile.getLong("id"));
                                });
                    }
                    printDebugLog("AttFileScheduleTransferService.handlerFileScheduleList：employeeId:{},scheduleSize:{}",
                            entry.getKey(), employeeScheduleModel.getAttFileScheduleLinked().size());
                    employeeScheduleModelList.add(employeeScheduleModel);
                }
            }
        }
        printDebugLog("AttFileScheduleTransferService.handlerFileScheduleList：employeeScheduleModelList.size:{}", employeeScheduleModelList.size());
        employeeScheduleFileMap = null;
        attFileMap = null;
        // The model list, both id maps and the continuity failures travel together so
        // doDataTransfer can save, roll back and map results.
        return new AttFileScheduleHandlerResultVo(employeeScheduleModelList, scheduleIdAndFileIdMap, scheduleIdAndAttFileIdMap, failMap);
    }


    /**
     * 执行转入排班保存操作
     *
     * @param employeeScheduleModelList 待转入排班数据
     */
    private List<TransferOpResultVo> invokeSchSaveOp(List<EmployeeScheduleModel> employeeScheduleModelList) {

        // Each element is one round: a map from schedule type to the records to save in that
        // round.
        List<Map<AttFileScheduleConfig, List<DynamicObject>>> saveOpSortExecuteList = packageOpList(employeeScheduleModelList);

        printDebugLog("AttFileScheduleTransferService.invokeSchSaveOp：saveOpSortExecuteList.size:{}", saveOpSortExecuteList.size());

        // Rounds are saved strictly in order, so an employee's earlier schedule is always written
        // before the later one.
        return saveOpSortExecuteList.stream()
                .map(this::doEmployeeScheduleSaveExecute)
                .collect(Collectors.toList());

    }

    /**
     * 封装保存转入操作数据
     *
     * @param scheduleEmployeeMap 各人员待转入排班数据
     */
    private List<Map<AttFileScheduleConfig, List<DynamicObject>>> packageOpList(List<EmployeeScheduleModel> scheduleEmployeeMap) {
        // Note that building the rounds empties every employee's linked schedule list.
        if (WTCCollections.isEmpty(scheduleEmployeeMap)) {
            return new ArrayList<>();
        }
        // 每轮依次取各人员的下一条排班，按排班类型分组，形成一批保存操作
        List<Map<AttFileScheduleConfig, List<DynamicObject>>> sortCallOpList = new LinkedList<>();
        boolean hasNext = true;
        // Example: employee A has three schedules and B has one; round one saves A1 and B1, round
        // two saves A2, and round three saves A3, giving three rounds.
        while (hasNext) {
            List<Map<AttFileScheduleConfig, DynamicObject>> singleOpDyList = new ArrayList<>(scheduleEmployeeMap.size());

            for (EmployeeScheduleModel employeeScheduleModel : scheduleEmployeeMap) {
                // 获取原始排班数据
                LinkedList<AttFileScheduleModel> employeeScheduleLinked = employeeScheduleModel.getAttFileScheduleLinked();
                // poll() removes the head, so each schedule is taken exactly once, and employees
                // with nothing left are skipped in later rounds.
                AttFileScheduleModel first = employeeScheduleLinked.poll();
                if (first != null && WTCCollections.isNotEmpty(first.getScheduleDyMap())) {
                    Map<AttFileScheduleConfig, DynamicObject> scheduleDyMap = first.getScheduleDyMap();
                    singleOpDyList.add(scheduleDyMap);
                }
            }
            // Merges the per-employee maps of this round into one list per schedule type, so each
            // type becomes one save call.
            Map<AttFileScheduleConfig, List<DynamicObject>> singleOpMap = singleOpDyList.stream()
                    .flatMap(map -> map.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
            sortCallOpList.add(singleOpMap);
            // Loops until every employee's list is drained, so the number of rounds equals the
            // largest schedule count of any employee.
            hasNext = scheduleEmployeeMap.stream()
                    .anyMatch(employeeScheduleModel -> WTCCollections.isNotEmpty(employeeScheduleModel.getAttFileScheduleLinked()));
        }
        return sortCallOpList;
    }


    /**
     * 执行排班数据保存服务
     *
     * @param schedulesMap 各服务数据
     */
    private TransferOpResultVo doEmployeeScheduleSaveExecute(Map<AttFileScheduleConfig, List<DynamicObject>> schedulesMap) {
        Map<Long, String> failMap = new HashMap<>(16);
        Set<Object> successIdSet = new HashSet<>(16);

        // Each type in a round is saved on its own; one type failing does not stop the others, and
        // the results are simply unioned.
        for (Map.Entry<AttFileScheduleConfig, List<DynamicObject>> entry : schedulesMap.entrySet()) {
            AttFileScheduleConfig scheduleType = entry.getKey();
            List<DynamicObject> scheduleList = entry.getValue();
            if (WTCCollections.isNotEmpty(scheduleList)) {
                TransferOpResultVo resultVo = singleSaveOp(scheduleType, scheduleList);
                successIdSet.addAll(resultVo.getSuccessIds());
                failMap.putAll(resultVo.getFailMap());
            }
        }
        return new TransferOpResultVo(successIdSet, failMap);
    }

    /**
     * 执行单种排班信息保存
     *
     * @param scheduleType 信息类型
     * @param opDyList     生成的排班信息数据
     */
    private TransferOpResultVo singleSaveOp(AttFileScheduleConfig scheduleType, List<DynamicObject> opDyList) {
        // The try also covers option setup, so any exception turns into a failure for every record
        // in this call instead of propagating.
        try {
            if (WTCCollections.isEmpty(opDyList)) {
                return new TransferOpResultVo();
            }
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperateOption scheduleOption = OperateOption.create();
            // These option flags, together with the permission flags set further down, are read by
            // the save operation; all types get them, and the period and WS types get one extra
            // flag each.
            scheduleOption.setVariableValue("ignorews", "1");
            scheduleOption.setVariableValue("ignoreValidation", "true");
            // 周期排班设置importtype=1
            if (AttFileScheduleConfig.PERIOD.equals(scheduleType)) {
                scheduleOption.setVariableValue("importtype", "1");
            }
            if (AttFileScheduleConfig.WS.equals(scheduleType)) {
                scheduleOption.setVariableValue("importtag_of_datasource", "true");
            }
            scheduleOption.setVariableValue("ignore_check_exist", "1");
            // 按新增处理
            scheduleOption.setVariableValue("isAddNew", "true");
            printDebugLog("AttFileScheduleTransferService.singleSaveOp：opDyList.size:{}", opDyList.size());
            // 跳过权限校验
            scheduleOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            scheduleOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            // A local invocation with the flags above; the shared helper turns the platform result
            // into success ids and a failure map.
            OperationResult operationResult = operationService.localInvokeOperation("save", opDyList.toArray(new DynamicObject[0]), scheduleOption);
            return SHRTransferCommonService.handlerOpResult(operationResult);
        } catch (Exception exp) {
            // Every record of the call is failed with the exception message, or the exception
            // itself when it has no message, keyed by each object's id.
            LOG.error("AttFileScheduleTransferService.singleSaveOp.exception:{}", exp.getMessage());
            Map<Long, String> failMap = new HashMap<>(opDyList.size());
            String failReason = exp.getMessage() != null ? exp.getMessage() : exp.toString();
            opDyList.forEach(opDy -> failMap.put(opDy.getLong("id"), failReason));
            return new TransferOpResultVo(new HashSet<>(0), failMap);
        }
    }

    /**
     * 基于排班模版数据和考勤档案数据生成排班数据，并构建AttFileScheduleModel基础模型
     *
     * @param attFile                 考勤档案版本
     * @param scheduleFile            排班模版数据
     * @param scheduleId              各排班数据id
     * @param handlerScheduleEnumList 待处理排班类型
     * @param attFileBoSet            考勤档案boid集合
     */
    private AttFileScheduleModel generateAttFileScheduleModel(DynamicObject attFile, DynamicObject scheduleFile,
                                                              Long scheduleId, List<AttFileScheduleConfig> handlerScheduleEnumList,
                                                              Set<Long> attFileBoSet) {
        // One record per requested type, all keyed by the same scheduleId, are built from a single
        // source row.
        Map<AttFileScheduleConfig, DynamicObject> scheduleDyMap = new HashMap<>(16);
        boolean firstAttFileSch = attFileBoSet.contains(attFile.getLong("boid"));
        // Types are processed in the enum's declaration order, not in the order of the passed
        // list.
        for (AttFileScheduleConfig value : AttFileScheduleConfig.values()) {
            if (!handlerScheduleEnumList.contains(value)) {
                continue;
            }
            // Copies this type's value from the source row onto the version object, which
            // genNewFileSchDy then reads; the version object is shared, so the value is
            // overwritten by the next row matched to the same version.
            attFile.set(value.getKey(), scheduleFile.get(value.getKey()));
            // A null result means no record for this type, and that type is then left out of the
            // map.
            DynamicObject scheduleDy = AttFileScheduleService.getInstance().genNewFileSchDy(value, scheduleId, attFile);
            if (scheduleDy != null) {
                long attFileBoId = attFile.getLong("boid");
                // Only id (set to the version's boid), org and employee are filled; it acts as a
                // reference to the attendance file rather than a full copy.
                DynamicObject fileDySet = (DynamicObject) ATT_FILE_BASE_TYPE.createInstance();
                fileDySet.set("id", attFileBoId);
                fileDySet.set("org", attFile.get("org"));
                fileDySet.set("employee", attFile.get("employee"));
                scheduleDy.set("attfileid", fileDySet);
                // Time-history types keep a validity range of their own; the date field names come
                // from the type's page number.
                if (value.isTimeHis()) {
                    // 以排班数据生效日期为始
                    scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(true, value.getPageNumber()), scheduleFile.get("bsed"));
                    Object schBSledDate;
                    // 该考勤档案首次生成的排班，失效日期延续到最大日期
                    if (firstAttFileSch) {
                        schBSledDate = WTCDateUtils.getMaxEndDate();
                        // Removing the boid here means later rows for this version no longer get
                        // the maximum date.
                        attFileBoSet.removeIf(id -> id.equals(attFileBoId));
                    } else {
                        schBSledDate = scheduleFile.get("bsled");
                    }
                    scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(false, value.getPageNumber()), schBSledDate);
                } else {
                    // Types without their own history copy the row's dates as they are.
                    scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(true, value.getPageNumber()), scheduleFile.get("bsed"));
                    scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(false, value.getPageNumber()), scheduleFile.get("bsled"));
                }
                scheduleDyMap.put(value, scheduleDy);
            }
        }
        // The model remembers the version id alongside the per-type records.
        return new AttFileScheduleModel(attFile.getLong("id"), scheduleDyMap);
    }

    /**
     * 校验排班信息是否连续，不准许出现排班断联
     *
     * @param scheduleFileList 排班模版数据
     * @return true：排班数据连续，即每一版本排班生效日期为上一版本失效日期的次日
     */
    private boolean checkScheduleConnect(List<DynamicObject> scheduleFileList) {
        // An empty list counts as connected, so no failure is raised for it.
        if (WTCCollections.isEmpty(scheduleFileList)) {
            return true;
        }
        boolean connect = true;
        Date leftBSledDate;
        Date rightBSed;
        DynamicObject leftDy;
        DynamicObject rightDy;
        // Compares each neighbouring pair; with a single row the loop never runs and the result is
        // true.
        for (int idx = 0; idx < scheduleFileList.size() - 1; idx++) {
            leftDy = scheduleFileList.get(idx);
            rightDy = scheduleFileList.get(idx + 1);
            leftBSledDate = leftDy.getDate("bsled");
            rightBSed = rightDy.getDate("bsed");
            // A version that ends on day 10 connects only to one that starts on day 11; a start on
            // day 12 (gap) or on day 10 (overlap) makes the whole list fail.
            connect = connect && WTCDateUtils.compareDateWithDayTime(WTCDateUtils.addDays(leftBSledDate, 1), rightBSed);
        }
        return connect;
    }

    /**
     * 提取操作成功信息
     */
    private static Set<Object> getOpResultSuccessIds(List<TransferOpResultVo> opResultVos) {
        if (WTCCollections.isEmpty(opResultVos)) {
            return new HashSet<>(10);
        }
        // Union of the success ids from all rounds; the ids are those reported by the save result
        // handler.
        return opResultVos.stream()
                .map(TransferOpResultVo::getSuccessIds)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * 提取操作失败与失败原因map
     */
    private static Map<Long, String> getOpResultFailMap(List<TransferOpResultVo> opResultVos) {
        if (WTCCollections.isEmpty(opResultVos)) {
            return new HashMap<>(16);
        }
        // On duplicate ids across rounds the later round's reason is kept.
        return opResultVos.stream()
                .map(TransferOpResultVo::getFailMap)
                .flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v2));
    }

    /**
     * 回撤转入失败排班数据
     *
     * @param scheduleAttFileIdMap     排班和考勤档案对应表id，用于确定考勤档案下子版本数据，进行删除回撤操作
     * @param failIdSet                失败id列表
     * @param transferScheduleEnumList 待处理排班类型
     */
    private void rollBackFailSch(Map<Long, Long> scheduleAttFileIdMap, Set<Long> failIdSet,
                                 List<AttFileScheduleConfig> transferScheduleEnumList) {
        if (WTCCollections.isEmpty(failIdSet)) {
            return;
        }
        // Failed schedule ids are turned into attendance file version ids; ids with no mapping, or
        // a mapping of 0, are ignored.
        Set<Long> failAttFileIdList = failIdSet.stream()
                .map(scheduleAttFileIdMap::get)
                .filter(attFileId -> attFileId != null && attFileId != 0L)
                .collect(Collectors.toSet());
        // Time-history types are skipped; only records of the other types are deleted.
        for (AttFileScheduleConfig value : transferScheduleEnumList) {
            if (value.isTimeHis()) {
                continue;
            }

            // Deletes every record of this type's entity linked to a failed version, not only the
            // records written in this run.
            HRBaseServiceHelper.create(value.getPageNumber()).deleteByFilter(new QFilter("attfilevid", "in", failAttFileIdList).toArray());
        }
    }

    /**
     * The enabled check comes first, so when debug is off the log call is skipped; the varargs
     * array is still created by each caller.
     */
    private void printDebugLog(String logInfo, Object... args) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(logInfo, args);
        }
    }
}
