/*
 * Carries out attendance-file coordination driven by verify bills. It builds one new file version
 * and one object per schedule page from the bill's aliased fields. It then either saves a new file
 * (entry, or a transfer to another org) or modifies the existing version, and afterwards saves or
 * deletes schedules; it also discards files in batches. Every write goes through
 * executeCoordinationOp, which runs a local operation inside a transaction picked by the bill's
 * isOneTx flag and records the successful ids per entity on the bill. Outcomes pile up on the
 * bill's coordination result, which later steps read to decide whether to stop or roll back.
 */
package kd.wtc.wtp.business.newcoordination.execute;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.CoordinationService;
import kd.wtc.wtp.business.newcoordination.model.CoordBizObject;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

/**
 * 协同执行：考勤档案及排班的本地操作
 */
public class CoordinationOperateExecutor {

    private static final Log LOG = LogFactory.getLog(CoordinationOperateExecutor.class);

    /**
     * Private helpers are called through this bean instance rather than directly on this, so every
     * internal operation goes through the bean obtained from the app context.
     */
    public static CoordinationOperateExecutor getInstance(){
        return WTCAppContextHelper.getBean(CoordinationOperateExecutor.class);
    }

    /**
     * 废弃考勤档案
     */
    public List<OperationResult> discardAttFiles(List<Tuple<List<DynamicObject>, CoordVerifyBill>> coordVerifyBillList){
        // Handles each tuple (files, bill) on its own and returns one result per tuple, in input
        // order; an exception thrown for one tuple stops the remaining ones.
        return coordVerifyBillList.stream().map(tuple -> discardAttFile(tuple.getKey(),tuple.getValue())).collect(Collectors.toList());
    }

    /**
     * 执行废弃考勤档案
     */
    private OperationResult discardAttFile(List<DynamicObject> attFileList,CoordVerifyBill coordVerifyBill ){
        // A null or empty list gives a failed result without running any operation, so nothing is
        // recorded in the bill's success-id map.
        if(CollectionUtils.isEmpty(attFileList)){
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            return operationResult;
        }
        OperateOption operateOption = getIgnoreWarnOperateOption();
        operateOption.setVariableValue("fromcoordination","fromcoordination");
        // Passing the entity number makes the discarded ids land under wtp_attfilebase in the
        // bill's success map.
        OperationResult operationResult = executeCoordinationOp(coordVerifyBill,attFileList,operateOption,"discard","wtp_attfilebase");
        // Only failed results are logged.
        if(operationResult != null && !operationResult.isSuccess() && LOG.isInfoEnabled()){
            LOG.info("CoordinationOperateExecute.discardAttFile OperationResult {}",operationResult.toString());
        }
        return operationResult;
    }

    /**
     * A new option is created on every call, so variables that callers add later (verifyBillId,
     * event) never carry over from one bill to another.
     */
    private OperateOption getIgnoreWarnOperateOption(){
        OperateOption ignoreWarnOperateOption = OperateOption.create();
        ignoreWarnOperateOption.setVariableValue("ignorewarn","true");
        ignoreWarnOperateOption.setVariableValue("ishasright","true");
        ignoreWarnOperateOption.setVariableValue("fromcoordination","fromcoordination");
        return ignoreWarnOperateOption;
    }

    /**
     * 在事务中执行操作
     */
    private OperationResult executeCoordinationOp(CoordVerifyBill coordVerifyBill,List<DynamicObject> exeOpDyList,OperateOption operateOption,String operationKey,String entityNumber){
        OperationResult operationResult = null;
        if (LOG.isDebugEnabled()) {
            LOG.debug("executeCoordinationOp.info:{},{},{}", operationKey, entityNumber);
        }
        DynamicObject[] opDyArrays = exeOpDyList.toArray(new DynamicObject[] {});
        // In one-transaction mode the operation joins the caller's transaction, so a later
        // markRollback in doFileCoordination also undoes it. Otherwise requiresNew commits the
        // operation on its own, whatever happens afterwards.
        final TXHandle tx = coordVerifyBill.isOneTx() ? TX.required() : TX.requiresNew();
        try {
            // These permission variables are forced here and overwrite any value the caller set on
            // the same option. This is why callers hand over copies when they reuse an option.
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            operationResult = new OperationServiceImpl().localInvokeOperation(operationKey,opDyArrays, operateOption);
        } catch (Exception e) {
            // Only a thrown exception rolls back here; a result that reports failure without
            // throwing still commits. The finally block closes the handle on both paths.
            tx.markRollback();
            throw e;
        }finally {
            tx.close();
        }
        if (operateOption.getVariables().containsKey("E2001")) {
        }
        //记录各实体操作成功的数据ids
        if (StringUtils.isNotEmpty(entityNumber)) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            Map<String, List<Object>> successPkIdMap = coordVerifyBill.getSuccessPkIdMap();
            successPkIdMap.put(entityNumber, successPkIds);
        }
        return operationResult;
    }

    /**
     * 组装考勤档案数据
     */
    private Map<String, DynamicObject> genAttFileDataMap(CoordVerifyBill coordVerifyBill){
        LOG.info("genAttFileDataMap.{},{}", coordVerifyBill.getVerifyBillDy().getPkValue(),
            coordVerifyBill.getEmployeeId());
        // Keyed by entity number: wtp_attfilebase holds the file version, and each schedule page
        // number holds a new schedule object for that page.
        Map<String, DynamicObject> attFileDataMap = Maps.newHashMap();

        // 考勤档案实体构造
        DynamicObject newAttFileDy =
            BusinessDataServiceHelper.newDynamicObject("wtp_attfilebase", true,
                OperateOption.create());
        attFileDataMap.put("wtp_attfilebase", newAttFileDy);
        // The current version is copied except id, iscurrentversion, firstbsed, creator and
        // createtime, so the new object keeps the current boid and business fields.
        // updateAttFileBo depends on that boid being non-zero.
        DynamicObject currentFileDy = coordVerifyBill.getCurrentAttFileDy();
        if (currentFileDy != null) {
            HRDynamicObjectUtils.copy(currentFileDy, newAttFileDy,
                Sets.newHashSet("id", "iscurrentversion", "firstbsed", "creator", "createtime"));
        }
        // 创建人取当前操作人
        newAttFileDy.set("creator",
            CoordinationService.getInstance().getDy("bos_user", RequestContext.get().getCurrUserId()));
        // The position relation id is the default source of employee, assignment and org data.
        long empposrelId = coordVerifyBill.getEmpposrelId();

        // 离职时，存在非在职的任职经历则以其为准
        if (coordVerifyBill.isTerminateChgEvent()) {
            // On termination, a non-zero id for a relation that is not on the job replaces the
            // default, so the file reflects the relation that was left.
            long notOnJobId = AttFileCoreDataService.getInstance().queryNotOnJobEmpposrelIdByAssignmentId(coordVerifyBill.getEmployeeId(),
                coordVerifyBill.getAssignmentId());
            if (notOnJobId != 0) {
                empposrelId = notOnJobId;
            }
        }
        // 从任职经历中取数据，员工信息、任职信息、组织信息、状态
        Map<Long, FileSaveDto> fileSaveDtoMapByEmpIds = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(Lists.newArrayList(empposrelId));
        FileSaveDto fileSaveDto = fileSaveDtoMapByEmpIds.get(empposrelId);
        // A missing dto means no data was found for the chosen relation id, so the whole bill is
        // aborted by the exception.
        if (fileSaveDto == null) {
            throw new KDBizException(ResManager.loadKDString("任职经历ID为空，无法执行事务。", "CoordinationOperateExecutor_1", "wtc-wtp-business", new Object[0]));
        }
        AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto, newAttFileDy, null);
        // 设置员工信息
        CoordinationService.getInstance().refreshDataFromDb(Lists.newArrayList(newAttFileDy), "employee");
        // 设置隶属行政组织
        newAttFileDy.set("affiliateadminorg",
            CoordinationService.getInstance().getDy("haos_adminorghrf7", fileSaveDto.getAdminOrgId()));

        // Termination returns early, before the bill's fields are mapped, so a termination never
        // produces schedule objects. Without a current file it returns an empty map, and
        // doFileCoordination turns that into the "no version matched" exception.
        if (coordVerifyBill.isTerminateChgEvent()) {
            if (currentFileDy != null) {
                // ismanaged is true when the affiliate admin org id differs from the admin org id;
                // for example ids 10 and 12 give true, and 10 and 10 give false.
                newAttFileDy.set("ismanaged",
                    !HRObjectUtils.equals(WTCDynamicObjectUtils.getBaseDataId(newAttFileDy,"affiliateadminorg"),WTCDynamicObjectUtils.getBaseDataId(newAttFileDy,"adminorg")));
                setAttTagValue(newAttFileDy, AttendEnum.LEAVE.getId());
                // 离职：档案BSED为生效日期，BSLED为最大日期，开始日期沿用当前档案
                newAttFileDy.set("bsed", coordVerifyBill.getEffecttime());
                newAttFileDy.set("bsled", WTCHisServiceHelper.getMaxEndDate());
                newAttFileDy.set("startdate", currentFileDy.getDate("startdate"));
                return attFileDataMap;
            }else{
                return new HashMap<>(0);
            }
        }else{
            // Every non-termination version gets the on-job attendance tag before the bill fields
            // are applied.
            setAttTagValue(newAttFileDy, AttendEnum.ON_JOB.getId());
        }
        Map<String, CoordBizObject> fieldRelateMap = coordVerifyBill.getFieldRelateMap();
        List<String> pageNumbers = AttFileScheduleConfig.getAllPageNumber();
        // Keys equal to wtp_attfilebase fill the file object, keys that are schedule page numbers
        // each get a fresh schedule object, and any other key is ignored.
        fieldRelateMap.forEach((entityKey, coordBizObject) -> {
            // set基本信息 or 排班列表明细字段
            if (StringUtils.equals(entityKey, "wtp_attfilebase")) {
                for (String field : coordBizObject.getFields()) {
                    setFieldValue(coordVerifyBill.getVerifyBillDy(),newAttFileDy,coordBizObject.getAlias(),field);
                }
            } else if (pageNumbers.contains(entityKey)) {
                DynamicObject newSchDy = BusinessDataServiceHelper.newDynamicObject(entityKey);
                for (String field : coordBizObject.getFields()) {
                    setFieldValue(coordVerifyBill.getVerifyBillDy(),newSchDy,coordBizObject.getAlias(),field);
                }
                attFileDataMap.put(entityKey, newSchDy);
            }
        });
        // 处理隶属组织是否可管理
        newAttFileDy.set("ismanaged",
            !HRObjectUtils.equals(WTCDynamicObjectUtils.getBaseDataId(newAttFileDy,"affiliateadminorg"),WTCDynamicObjectUtils.getBaseDataId(newAttFileDy,"adminorg")));
        // 处理考勤档案日期
        if (coordVerifyBill.isEntryChgEvent()) {
            // 入职-考勤档案日期改为生效日期，档案 BSED=开始日期，BSLED为MAX
            newAttFileDy.set("number", null);
            newAttFileDy.set("startdate", coordVerifyBill.getEffecttime());
            newAttFileDy.set("org", CoordinationService.getInstance().getDy("bos_org", coordVerifyBill.getNewOrgId()));
        } else if (currentFileDy != null && coordVerifyBill.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(currentFileDy, "org")
                && coordVerifyBill.isTransferChgEvent()) {
            // 异动-跨组织，档案开始日期=生效日期
            newAttFileDy.set("startdate", coordVerifyBill.getEffecttime());
            newAttFileDy.set("number", null);
            newAttFileDy.set("org", CoordinationService.getInstance().getDy("bos_org", coordVerifyBill.getNewOrgId()));
        } else {
            // 异动，同组织
            // 档案操作-考勤档案日期不改变，档案BSED修正为生效日期
            newAttFileDy.set("bsed", coordVerifyBill.getEffecttime());
            if (currentFileDy != null) {
                newAttFileDy.set("startdate", currentFileDy.getDate("startdate"));
                // bsled taken from the current enddate can still be shortened by updateAttFileBo
                // when later versions exist.
                newAttFileDy.set("bsled", currentFileDy.getDate("enddate"));
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("genAttFileDataMap.result.{}", attFileDataMap.keySet());
        }
        return attFileDataMap;
    }

    /**
     * 根据考勤状态id设置atttag
     */
    private void setAttTagValue(DynamicObject newAttFileDy, long attTagId) {
        // Loads the attendance tag record by id: the LEAVE id for termination, the ON_JOB id
        // otherwise.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
        DynamicObject attend = hrBaseServiceHelper.loadSingle(attTagId);
        newAttFileDy.set("atttag", attend);
    }

    /**
     * Copies bill field "<field>_<alias>" into target field "<field>"; for example field x with
     * alias a reads x_a from the bill. The copy happens only when both properties exist and have
     * the same property type. Otherwise the field is skipped without any error, and no type
     * conversion is done.
     */
    private void setFieldValue(DynamicObject fromDy, DynamicObject toDy, String alias, String field) {
        IDataEntityProperty toProp = toDy.getDataEntityType().getProperties().get(field);
        IDataEntityProperty fromProp = fromDy.getDataEntityType().getProperties().get(field + "_" + alias);
        if(fromProp != null && toProp != null && toProp.getPropertyType() == fromProp.getPropertyType()) {
            toProp.setValueFast(toDy, fromProp.getValueFast(fromDy));
        }
    }

    /**
     * 按核定单执行考勤档案协同：入职或跨组织调动新增档案，其余情况更新档案
     */
    public List<CoordinationResult> doFileCoordination(List<CoordVerifyBill> coordVerifyBills) {
        // Bills are processed one after another; an exception from one bill stops the rest.
        return coordVerifyBills.stream().map(this::doFileCoordination).collect(Collectors.toList());
    }

    private CoordinationResult doFileCoordination(CoordVerifyBill coordVerifyBill){
        LOG.info("doFileCoordination.start:{}", coordVerifyBill.getVerifyBillDy().getPkValue());
        // 初始化 一个考勤档案+多个排班数据
        Map<String, DynamicObject> attFileDataMap = genAttFileDataMap(coordVerifyBill);
        // Null only when genAttFileDataMap returned an empty map, that is a termination with no
        // current file.
        DynamicObject newAttFileDy = attFileDataMap.get("wtp_attfilebase");
        if (newAttFileDy == null) {
            throw new KDBizException(ResManager.loadKDString("当前核定单未匹配到考勤档案版本信息，无法执行变动操作。", "CoordinationOperateExecutor_2", "wtc-wtp-business", new Object[0]));
        }
        // The source marks are set only when the bill has a non-empty id.
        if(StringUtils.isNotEmpty(coordVerifyBill.getVerifyBillDy().getString("id"))){
            // 标记来源为核定单
            newAttFileDy.set("sourcetype","C");
            newAttFileDy.set("sourcedata",coordVerifyBill.getVerifyBillDy().getString("id"));
        }

        // The add path is taken for entry, or for a transfer whose new org differs from the
        // current file's org. Every other case modifies the current version, including same-org
        // changes, terminations and org changes that are not transfers.
        if (coordVerifyBill.isEntryChgEvent() || (coordVerifyBill.getCurrentAttFileDy() != null
                && coordVerifyBill.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(coordVerifyBill.getCurrentAttFileDy(), "org")
                && coordVerifyBill.isTransferChgEvent())) {
            // 入职或跨组织调动时新增档案
            final TXHandle tx = coordVerifyBill.isOneTx() ? TX.required() : TX.requiresNew();
            try {
                addAttFileBo(coordVerifyBill, attFileDataMap);
                if (coordVerifyBill.isOneTx() && !coordVerifyBill.getCoordinationBillResult().isSuccess()) {
                    tx.markRollback();
                }
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            } finally {
                tx.close();
            }
        } else {
            final TXHandle tx = coordVerifyBill.isOneTx() ? TX.required() : TX.requiresNew();
            try {
                updateAttFileBo(coordVerifyBill, attFileDataMap);
                if (coordVerifyBill.isOneTx() && !coordVerifyBill.getCoordinationBillResult().isSuccess()) {
                    tx.markRollback();
                }
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            } finally {
                tx.close();
            }
        }
        LOG.info("doFileCoordination.end");
        // The converted result is returned on success and on recorded failure alike; only
        // exceptions escape.
        return coordVerifyBill.getCoordinationBillResult().convert2Result();
    }

    /**
     * 更新考勤档案，删除临时排班明细数据，执行更新，处理修正逻辑
     */
    private void updateAttFileBo(CoordVerifyBill coordVerifyBill, Map<String, DynamicObject> attFileDataMap){
        if(LOG.isDebugEnabled()){
            LOG.debug("updateAttFileBo.coordinationBill:{}", coordVerifyBill.getVerifyBillDy().getPkValue());
        }
        //更新考勤档案
        DynamicObject updateAttFileDy = attFileDataMap.get("wtp_attfilebase");
        // boid is 0 when no current version was copied in genAttFileDataMap, so there is nothing
        // to modify.
        if (updateAttFileDy == null || updateAttFileDy.getLong("boid") == 0) {
            throw new KDBizException(ResManager.loadKDString("当前核定单未匹配到考勤档案版本信息，无法执行变动操作。", "CoordinationOperateExecutor_2", "wtc-wtp-business", new Object[0]));
        }

        // 查询当前版本之后的档案版本
        Date startQuery = updateAttFileDy.getDate("bsed");
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setBoId(updateAttFileDy.getLong("boid"));
        attFileQueryParam.setqFilter(new QFilter("bsed", ">", startQuery));
        List<DynamicObject> existFileVersionDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<String, Long> billNoToChgEventMap = CoordinationService.getInstance().getBillNoToChgEventMap(existFileVersionDys);

        List<DynamicObject> needReviseFileDys = Lists.newArrayListWithExpectedSize(existFileVersionDys.size());
        if (!existFileVersionDys.isEmpty()) {
            // After sorting by bsed ascending, the first entry is the nearest later version. The
            // new version's bsled is set to the day before that entry's bsed at zero time: if it
            // starts on day D, the new version ends on day D-1.
            existFileVersionDys.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
            for (DynamicObject existFileVersionDy : existFileVersionDys) {
                Long chgEventId = billNoToChgEventMap.get(existFileVersionDy.getString("sourcedata"));
                // Only later versions whose source bill maps to the become-formal event get their
                // position and org data reset from the updated version and are queued for
                // revision. Other later versions are left as they are.
                if (chgEventId != null && chgEventId.equals(CoordinationConst.BECOME_FORMAL_EVENT)) {
                    // 转正核定单产生的后续版本需同步修正
                    CoordinationService.getInstance().reSetEmpPosOrgRelData(updateAttFileDy, existFileVersionDy);
                    needReviseFileDys.add(existFileVersionDy);
                }
            }
            updateAttFileDy.set("bsled", WTCDateUtils.getZeroDate(WTCDateUtils.addDays(existFileVersionDys.get(0).getDate("bsed"), -1)));
        }

        OperateOption fileUpdateOperateOption = getInstance().getIgnoreWarnOperateOption();
        fileUpdateOperateOption.setVariableValue("verifyBillId", String.valueOf(coordVerifyBill.getVerifyBillDy().getPkValue()));
        // Both the file modify and the schedule operations below receive copies of this option, so
        // they share verifyBillId and synFileVid=false.
        fileUpdateOperateOption.setVariableValue("synFileVid", "false");

        OperationResult operationResult = getInstance().executeCoordinationOp(coordVerifyBill, Lists.newArrayList(updateAttFileDy),
            fileUpdateOperateOption, "file_modify", "wtp_attfilebase");
        // The file operation is recorded with true and no schedule name; schedule operations below
        // record with false and their schedule name.
        coordVerifyBill.setCoordinationBillResult(operationResult, true, null);

        // Revision and schedule refresh run only when the modify succeeded and returned at least
        // one id. A failure is logged and left on the bill result.
        if (operationResult.isSuccess() && !WTCCollections.isEmpty(operationResult.getSuccessPkIds())) {
            if (WTCCollections.isNotEmpty(needReviseFileDys)) {
                AttFileServiceImpl.getInstance().attFileRevise(needReviseFileDys.toArray(new DynamicObject[] {}));
            }
            // 离职的情况，不要再刷排班版本了
            if (!coordVerifyBill.isTerminateChgEvent()) {
                // A termination keeps its existing schedule versions untouched.
                updateSch(coordVerifyBill, attFileDataMap, updateAttFileDy, fileUpdateOperateOption, operationResult);
            }
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.info("updateAttFileBo.fail:{}", operationResult);
            }
        }
    }

    /**
     * 有排班数据时按档案有效期保存排班；无排班数据且非时序排班时，删除档案有效期内的排班
     */
    private void updateSch(CoordVerifyBill coordVerifyBill, Map<String, DynamicObject> attFileDataMap, DynamicObject updateAttFileDy, OperateOption fileUpdateOperateOption, OperationResult operationResult) {
        // Reads bsed and bsled after updateAttFileBo has possibly shortened bsled, so schedules
        // follow the final validity window of the version.
        Date bsed = updateAttFileDy.getDate("bsed");
        Date bsled = updateAttFileDy.getDate("bsled");
        List<AttFileScheduleConfig> attFileScheduleConfigList = CoordinationService.getInstance().getAttFileScheduleEnumList();
        Map<AttFileScheduleConfig, List<DynamicObject>> savePlanSchDyMap = Maps.newHashMapWithExpectedSize(attFileScheduleConfigList.size());
        for (AttFileScheduleConfig scheduleEnum : attFileScheduleConfigList) {
            DynamicObject schDy = attFileDataMap.get(scheduleEnum.getPageNumber());
            // When the page has no value, schedules of configs that are not time-history are
            // deleted for this boid. Only records lying wholly inside [bsed, bsled] go; records
            // that overlap the edge stay. Time-history configs are left alone.
            if (isSchEmpty(schDy, scheduleEnum.getKey())) {
                if (!scheduleEnum.isTimeHis()) {
                    AttFileScheduleQueryParam scheduleQueryParam = new AttFileScheduleQueryParam();
                    scheduleQueryParam.setFileBoIdSet(Sets.newHashSet(updateAttFileDy.getLong("boid")));
                    // 查询开始结束日期在考勤档案BSED-BSLED范围内的排班数据用来删除
                    QFilter qFilter = new QFilter("startdate", ">=", bsed);
                    qFilter.and("enddate", "<=", bsled);
                    scheduleQueryParam.setqFilter(qFilter);
                    scheduleQueryParam.setLoad(true);
                    Map<Long, List<DynamicObject>> delSchDyMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, scheduleQueryParam);

                    // The delete runs even when the query found nothing; its ids are recorded
                    // under the page number.
                    OperationResult delResult = getInstance().executeCoordinationOp(coordVerifyBill, delSchDyMap.values().stream()
                            .flatMap(Collection::stream).collect(Collectors.toList()), fileUpdateOperateOption.copy(),
                        "delete", scheduleEnum.getPageNumber());

                    // 不影响后面逻辑
                    if (!delResult.isSuccess()) {
                        if (LOG.isInfoEnabled()) {
                            LOG.info("delPlanSch.fail:{},{}", scheduleEnum.getPageNumber(), delResult);
                        }
                        coordVerifyBill.setCoordinationBillResult(delResult, false, scheduleEnum.getScheduleName());
                    }
                }
                continue;
            }else {
                // Each config gets its own list, and the map holds at most one schedule object per
                // page, so each save below carries a single record.
                List<DynamicObject> addSchs = savePlanSchDyMap.computeIfAbsent(scheduleEnum, key -> Lists.newArrayListWithExpectedSize(1));
                AttFileScheduleService.getInstance().setOrgDy(WTCDynamicObjectUtils.getBaseDataId(updateAttFileDy, "org"), schDy);
                schDy.set("startdate", bsed);
                schDy.set("enddate", bsled);
                // attfileid points at the boid and carries the version's fields; attfilevid is the
                // updated version itself.
                schDy.set("attfileid", genAttFileDy(updateAttFileDy.getLong("boid"), updateAttFileDy));
                schDy.set("attfilevid", updateAttFileDy);
                schDy.set("attendstatus", updateAttFileDy.getString("atttag.attendstatus"));
                addSchs.add(schDy);
            }
        }

        // One save per config with a fresh option copy; failures are recorded, and the other saves
        // still run.
        savePlanSchDyMap.forEach((keepOriginOldSch, planSchs) -> {
            OperationResult schSaveOpResult =
                getInstance().executeCoordinationOp(coordVerifyBill, planSchs, fileUpdateOperateOption.copy(), "save", keepOriginOldSch.getPageNumber());
            if (!schSaveOpResult.isSuccess()) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("savePlanSchDyMap.modify.fail:{},{}", keepOriginOldSch.getPageNumber(), schSaveOpResult.toString());
                }
                coordVerifyBill.setCoordinationBillResult(schSaveOpResult, false, keepOriginOldSch.getScheduleName());
            }
        });
    }

    /**
     * 新增考勤档案及排班
     */
    private void addAttFileBo(CoordVerifyBill coordVerifyBill, Map<String, DynamicObject> attFileDataMap) {
        if(LOG.isDebugEnabled()){
            LOG.debug("addAttFileBo.add.fail");
        }
        // Validation only adds errors to the bill result; when the result is no longer successful,
        // nothing is saved. In one-transaction mode the caller then rolls back.
        validateAddAttFileBo(coordVerifyBill, attFileDataMap);
        if (!coordVerifyBill.getCoordinationBillResult().isSuccess()) {
            return;
        }
        DynamicObject newAttFileDy = attFileDataMap.get("wtp_attfilebase");
        // The new version runs from its start date (the effect date set in genAttFileDataMap) to
        // the maximum end date. When startdate is null, bsed keeps the value it got during
        // initialisation or copying.
        newAttFileDy.set("bsled", WTCHisServiceHelper.getMaxEndDate());
        if (newAttFileDy.getDate("startdate") != null) {
            newAttFileDy.set("bsed", newAttFileDy.getDate("startdate"));
        }
        doSaveFileAndSch(coordVerifyBill, newAttFileDy, attFileDataMap);
    }

    /**
     * 按考勤方式校验卡号是否必填
     */
    private void validateAddAttFileBo(CoordVerifyBill coordVerifyBill, Map<String, DynamicObject> attFileDataMap) {
        // The card check runs only when a MODE page object exists. The card value comes from the
        // CARD page object, or is null without it, and whether it is required depends on the mode
        // value.
        DynamicObject modeSchDy = attFileDataMap.get(AttFileScheduleConfig.MODE.getPageNumber());
        if (modeSchDy != null) {
            String mode = modeSchDy.getString(AttFileScheduleConfig.MODE.getKey());
            String cardStr = null;
            DynamicObject cardDy = attFileDataMap.get(AttFileScheduleConfig.CARD.getPageNumber());
            if (cardDy != null) {
                cardStr = cardDy.getString(AttFileScheduleConfig.CARD.getKey());
            }
            String errMsg = DataBaseValidatorService.checkCard(cardStr, AttFileFormUtils.getCardIsMustInput(mode));
            if (StringUtils.isNotEmpty(errMsg)) {
                // The error is added without a field key; addAttFileBo sees it through isSuccess()
                // and skips the save.
                coordVerifyBill.getCoordinationBillResult().addErrorMsg(null, errMsg, null);
            }
        }
    }

    /**
     * 新建档案，需要刷排班信息
     */
    private List<Long> doSaveFileAndSch(CoordVerifyBill coordVerifyBill, DynamicObject newAttFileDy, Map<String, DynamicObject> attFileDataMap) {
        OperateOption ignoreWarnOperateOption = getInstance().getIgnoreWarnOperateOption();
        ignoreWarnOperateOption.setVariableValue("verifyBillId", String.valueOf(coordVerifyBill.getVerifyBillDy().getPkValue()));
        // A fresh event id per bill is shared, through option copies, by the file save and all its
        // schedule saves.
        long eventId = ID.genLongId();
        ignoreWarnOperateOption.setVariableValue("event", String.valueOf(eventId));
        List<AttFileScheduleConfig> attFileScheduleConfigList = CoordinationService.getInstance().getAttFileScheduleEnumList();
        // Every file property whose name matches a schedule key is nulled before the file save, so
        // schedule values are saved only through the page entities below.
        for (AttFileScheduleConfig scheduleEnum : attFileScheduleConfigList) {
            if (newAttFileDy.getDataEntityType().getProperties().containsKey(scheduleEnum.getKey())) {
                newAttFileDy.set(scheduleEnum.getKey(), null);
            }
        }
        OperationResult operationResult = null;
        operationResult = getInstance().executeCoordinationOp(coordVerifyBill, Lists.newArrayList(newAttFileDy),
            ignoreWarnOperateOption, "save", "wtp_attfilebase");
        coordVerifyBill.setCoordinationBillResult(operationResult, true, null);

        // Schedules are generated only when the file save succeeded and returned ids.
        if (operationResult.isSuccess() && !WTCCollections.isEmpty(operationResult.getSuccessPkIds())) {
            // 按员工取已保存的档案版本，生成排班
            AttFileQueryParam hasSaveFileQueryParam = new AttFileQueryParam(false);
            hasSaveFileQueryParam.setProperties("id,boid,employee.id,org,org.id,atttag,atttag.attendstatus,startdate,enddate");
            // The success ids are used as the boid set, and non-current versions are also included
            // in the query.
            hasSaveFileQueryParam.setSetBoIds(operationResult.getSuccessPkIds().stream().map(Long.class::cast).collect(Collectors.toSet()));
            hasSaveFileQueryParam.setBeCurrent(Boolean.FALSE);
            Map<Long, DynamicObject> hasSaveFileDyMap =
                AttFileQueryServiceImpl.getInstance().queryAttFiles(hasSaveFileQueryParam).stream().collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (v1, v2) -> v2));
            DynamicObject hasFileDy = hasSaveFileDyMap.get(coordVerifyBill.getEmployeeId());
            if (hasFileDy != null) {
                Map<AttFileScheduleConfig, List<DynamicObject>> savePlanSchDyMap = Maps.newHashMapWithExpectedSize(attFileScheduleConfigList.size());
                for (AttFileScheduleConfig scheduleEnum : attFileScheduleConfigList) {
                    DynamicObject schDy = attFileDataMap.get(scheduleEnum.getPageNumber());
                    if (isSchEmpty(schDy, scheduleEnum.getKey())) {
                        continue;
                    }
                    List<DynamicObject> addSchs = savePlanSchDyMap.computeIfAbsent(scheduleEnum, key -> Lists.newArrayListWithExpectedSize(1));
                    // The org comes from the saved version, and the schedule spans from the saved
                    // start date to the maximum end date.
                    AttFileScheduleService.getInstance().setOrgDy(WTCDynamicObjectUtils.getBaseDataId(hasFileDy, "org"), schDy);
                    // 排班从档案开始日期到最大日期
                    schDy.set("startdate", hasFileDy.getDate("startdate"));
                    schDy.set("enddate", WTCHisServiceHelper.getMaxEndDate());
                    // attfileid uses the saved boid and attfilevid the saved version id; both
                    // carry the new file's fields except id.
                    schDy.set("attfileid", genAttFileDy(hasFileDy.getLong("boid"), newAttFileDy));
                    schDy.set("attfilevid", genAttFileDy(hasFileDy.getLong("id"), newAttFileDy));
                    schDy.set("attendstatus", hasFileDy.getString("atttag.attendstatus"));
                    addSchs.add(schDy);
                }
                savePlanSchDyMap.forEach((keepOriginOldSch, planSchs) -> {
                    OperationResult schSaveOpResult = getInstance().executeCoordinationOp(coordVerifyBill, planSchs, ignoreWarnOperateOption.copy(), "save", keepOriginOldSch.getPageNumber());
                    if (!schSaveOpResult.isSuccess()) {
                        if (LOG.isInfoEnabled()) {
                            LOG.info("doSaveFileAndSch.addFileSch fail:{},{}", keepOriginOldSch.getPageNumber(), schSaveOpResult.toString());
                        }
                        coordVerifyBill.setCoordinationBillResult(schSaveOpResult, false, keepOriginOldSch.getScheduleName());
                    }
                });
            }
            // Returns the saved ids as Long; addAttFileBo does not use the returned list.
            return operationResult.getSuccessPkIds().stream().map(Long.class::cast).collect(Collectors.toList());
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.info("doSaveFileAndSch.fail:{}", operationResult);
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * Fetches a wtp_attfilebase object for the id through getDy and copies every field except id
     * from attFileDy. The result is a reference with the given id and the version's current data.
     */
    private DynamicObject genAttFileDy(long id, DynamicObject attFileDy) {
        DynamicObject newFileDy = CoordinationService.getInstance().getDy("wtp_attfilebase", id);
        HRDynamicObjectUtils.copy(attFileDy, newFileDy, Sets.newHashSet("id"));
        return newFileDy;
    }

    /**
     * Empty means a null object, or a value that is null, an empty string or the Long 0; for
     * example a Long 0 counts as empty. Any other non-null value counts as filled.
     */
    private boolean isSchEmpty(DynamicObject schDy, String key){
        if (schDy == null) {
            return true;
        }
        Object obj = schDy.get(key);
        if (obj instanceof String) {
            return StringUtils.isEmpty((String) obj);
        }
        if (obj instanceof Long) {
            return obj.equals(0L);
        }
        return obj == null;
    }

}
