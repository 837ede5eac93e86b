/*
 * Wraps one verify bill for a coordination run and lazily resolves and caches the values the run
 * reads from it: the rule-parameter record, the attendance file in effect on a date, the field
 * relation map, the target org id and a success pk map. setVerifyBillDy must come first, because
 * the employee, date and file lookups all read from the bill and from the coordruleparam record it
 * pulls out. Each operation's OperationResult is folded into one shared CoordinationBillResult.
 * The one-transaction switch decides whether a failing sub-operation fails the bill or only adds
 * warnings.
 */
package kd.wtc.wtp.business.newcoordination.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.newcoordination.CoordinationService;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

public class CoordVerifyBill implements Serializable {

    private static final Log LOG = LogFactory.getLog(CoordVerifyBill.class);

    /**
     * 核定单
     */
    private DynamicObject verifyBillDy;
    /**
     * 核定单中的项目参数
     */
    private DynamicObject coordRuleParamDy;
    /**
     * 核定单当前生效档案
     */
    private DynamicObject currentAttFileDy;

    private long newOrgId;

    /**
     * 业务项扩展关系
     */
    private Map<String, CoordBizObject> fieldRelateMap;

    /**
     * 通用的成功pkId
     */
    private Map<String, List<Object>> successPkIdMap;

    /**
     * 执行结果
     */
    private CoordinationBillResult coordinationBillResult = CoordinationBillResult.newInstance();

    /**
     * 变动事件
     */
    private long chgEventId;

    /**
     * Read once per instance from the project parameter. It is true unless the disable flag is
     * set, and while true every operation's failure counts against the bill in
     * setCoordinationBillResult.
     */
    private boolean isOneTx = !WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("kd.wtc.wtp.coordination.disable.one.transaction", false);

    public DynamicObject getVerifyBillDy() {
        return verifyBillDy;
    }

    public void setVerifyBillDy(DynamicObject verifyBillDy) {
        // The rule parameter is only replaced when the bill holds a DynamicObject under
        // coordruleparam. A null bill, or any other value there, leaves an earlier
        // coordRuleParamDy in place.
        if (verifyBillDy != null && verifyBillDy.get("coordruleparam") instanceof DynamicObject) {
            setCoordRuleParamDy(verifyBillDy.getDynamicObject("coordruleparam"));
        }
        this.verifyBillDy = verifyBillDy;
    }

    public DynamicObject getCoordRuleParamDy() {
        return coordRuleParamDy;
    }

    public void setCoordRuleParamDy(DynamicObject coordRuleParamDy) {
        this.coordRuleParamDy = coordRuleParamDy;
    }

    public Map<String, CoordBizObject> getFieldRelateMap() {
        // Fetched from CoordinationService on the first call and reused on every later call.
        if (fieldRelateMap == null) {
            fieldRelateMap = CoordinationService.getInstance().getFieldRelateMap();
        }
        return fieldRelateMap;
    }

    /**
     * 获取核定单的生效时间
     */
    public Date getEffecttime() {
        return getEffecttime(true);
    }

    /**
     * Reads bsed_r51 from the bill. With isCheckNull false, a missing date is returned as null
     * instead of throwing. The bill must already be set, or this throws a NullPointerException.
     */
    public Date getEffecttime(boolean isCheckNull) {
        Date bsed = verifyBillDy.getDate("bsed_r51");
        if (isCheckNull && bsed == null) {
            throw new KDBizException(ResManager.loadKDString("当前核定单生效日期为空，无法执行变动操作。", "CoordinationOperateExecutor_4", "wtc-wtp-business"));
        }
        return bsed;
    }

    /**
     * 获取核定单的异动日期
     */
    public Date getChangeDate() {
        // Needs coordRuleParamDy set; the employee and assignment getters below depend on it in
        // the same way.
        return coordRuleParamDy.getDate("effecttime_z");
    }

    /**
     * 核定单中的人员
     */
    public long getEmployeeId() {
        return WTCDynamicObjectUtils.getBaseDataId(coordRuleParamDy, "employee");
    }

    /**
     * 核定单中的人员编码
     */
    public long getEmployeeNumber() {
        return WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "employeev.empnumber");
    }

    /**
     * 核定单中的任职
     */
    public long getAssignmentId() {
        return WTCDynamicObjectUtils.getBaseDataId(coordRuleParamDy, "assignment");
    }

    /**
     * 当前是否为离职事件
     */
    public boolean isTerminateChgEvent() {
        // These event checks compare against the id given to setChgEventId, which is 0 until that
        // call.
        return getChgEventId() == CoordinationConst.TERMINATE_EVENT;
    }

    /**
     * 当前是否为入职事件
     */
    public boolean isEntryChgEvent() {
        return getChgEventId() == CoordinationConst.ENTRY_EVENT;
    }

    /**
     * 当前是否为转正事件
     */
    public boolean isBecomeFormalChgEvent() {
        return getChgEventId() == CoordinationConst.BECOME_FORMAL_EVENT;
    }

    /**
     * 当前是否为调岗事件
     */
    public boolean isTransferChgEvent() {
        return getChgEventId() == CoordinationConst.TRANSFER_EVENT;
    }

    public long getChgEventId() {
        return chgEventId;
    }

    /**
     * 获取核定单生效日期所属档案
     */
    public DynamicObject getCurrentAttFileDy() {
        return getCurrentAttFileDy(getEffecttime());
    }

    /**
     * 获取指定日期的生效档案，首次查询后缓存
     */
    public DynamicObject getCurrentAttFileDy(Date date) {
        // Once a file is cached, the date argument is ignored, and later calls with another date
        // return the version found first. A lookup that finds nothing is not cached, so it is
        // retried on the next call.
        if (currentAttFileDy == null) {
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            // Looks for any version of this employee's file, not only the current one, whose
            // period covers the single given day, newest start first.
            attFileQueryParam.setqFilter(new QFilter("employee.id", "=", getEmployeeId()));
            attFileQueryParam.setBeCurrent(Boolean.FALSE);
            attFileQueryParam.setStartDate(date);
            attFileQueryParam.setEndDate(date);
            attFileQueryParam.setOrderBy("startdate desc,bsed desc");
            List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
            // No match returns null. Two or more matches throw, because the bill must resolve to
            // exactly one file version.
            if (attFileDys.size() > 0) {
                if (attFileDys.size() > 1) {
                    throw new KDBizException(ResManager.loadKDString("当前员工在生效日期匹配到多条有效档案版本信息，请检查数据是否异常。", "CoordinationOperateExecutor_3", "wtc-wtp-business"));
                }
                currentAttFileDy = attFileDys.get(0);
            }
        }
        return currentAttFileDy;
    }

    /**
     * Maps page numbers to the records in effect on changeDate: the base file under
     * wtp_attfilebase, plus the matching rows for each schedule type. A null changeDate, or no
     * file found, gives an empty map.
     */
    public Map<String, List<DynamicObject>> getOriginAttFileDyMap(Date changeDate, Set<String> entityList) {

        Map<String, List<DynamicObject>> originAttAttFileDyMap = Maps.newHashMap();
        LOG.debug("getOriginAttFileDyMap.effecttime:{}", changeDate);

        if (null == changeDate) {
            return originAttAttFileDyMap;
        }
        // Uses the shared cache, so a file already loaded for the bill's effective date is used
        // even when changeDate differs. The local variable shadows the field.
        DynamicObject currentAttFileDy = getCurrentAttFileDy(changeDate);
        if (currentAttFileDy == null) {
            return originAttAttFileDyMap;
        }
        originAttAttFileDyMap.put("wtp_attfilebase", Lists.newArrayList(new DynamicObject[]{currentAttFileDy}));
        LOG.debug("getOriginAttFileDyMap.attfilevid:{}", currentAttFileDy.getPkValue());
        long attFileBoId = currentAttFileDy.getLong("boid");
        // Schedules are queried for the file's boid across every schedule type, and the loop below
        // narrows them down.
        Map<AttFileScheduleConfig, Map<Long, List<DynamicObject>>> attFileScheduleEnumMapMap = CoordinationService.getInstance().queryAttFileBoSchDyMap(Lists.newArrayList(new Long[]{currentAttFileDy.getLong("boid")}), CoordinationService.getInstance().getAttFileScheduleEnumList());
        attFileScheduleEnumMapMap.forEach((attFileScheduleEnum, schMap) -> {
            // A null entityList keeps every schedule type; otherwise a type whose page number is
            // not listed is skipped and gets no entry.
            if (entityList != null && !entityList.contains(attFileScheduleEnum.getPageNumber())) {
                return;
            }
            List<DynamicObject> schDys = schMap.get(attFileBoId);
            if (schDys != null) {
                // Both ends are inclusive. A row running from day 1 to day 10 is kept for a
                // changeDate of day 1 or day 10 and dropped for day 11. A type whose list is empty
                // after filtering still gets an entry.
                List<DynamicObject> singleSchDys = schDys.stream().filter(schDy -> (!schDy.getDate("startdate").after(changeDate) && !schDy.getDate("enddate").before(changeDate))).collect(Collectors.toList());
                originAttAttFileDyMap.put(attFileScheduleEnum.getPageNumber(), singleSchDys);
            }
        });
        return originAttAttFileDyMap;
    }

    /**
     * 获取现任职行政组织
     */
    public long getAdminOrgId() {
        return WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "empposorgrel.adminorg");
    }

    /**
     * 获取任职经历id
     */
    public long getEmpposrelId() {
        return WTCDynamicObjectUtils.getBaseDataId(verifyBillDy, "empposorgrel");
    }

    /**
     * 目标行政组织
     */
    public long getNewOrgId() {
        // Zero means not loaded yet, so a service result of 0 makes every call repeat the lookup.
        if (newOrgId == 0) {
            newOrgId = CoordinationService.getInstance().getOrgIdByEmpPosOrgRel(getAdminOrgId());
        }
        return newOrgId;
    }

    /**
     * 返回通用的成功数据Map
     */
    public Map<String, List<Object>> getSuccessPkIdMap() {
        // An empty map is replaced as well as a null one. A map that already holds entries is kept
        // and returned as is.
        if (WTCCollections.isEmpty(successPkIdMap)) {
            successPkIdMap = Maps.newHashMapWithExpectedSize(16);
        }
        return successPkIdMap;
    }

    public CoordinationBillResult getCoordinationBillResult() {
        return coordinationBillResult;
    }

    /**
     * Success is combined with AND, so once false it stays false. For a sub-operation (not main)
     * while one-transaction is off, success is left alone and messages are stored as warn.
     * Otherwise they are stored as error, and addErrorMsg then also clears success. Example: a
     * failed sub-operation with two messages and isOneTx false adds two warn entries, and the bill
     * stays successful. The employee and bill ids are stamped on every call.
     */
    public void setCoordinationBillResult(OperationResult operationResult, boolean isMainOp, String title) {
        if (isMainOp || isOneTx) {
            coordinationBillResult.setSuccess(coordinationBillResult.isSuccess() && operationResult.isSuccess());
        }
        coordinationBillResult.setEmployeeId(getEmployeeId());
        coordinationBillResult.setVerifyBillId(verifyBillDy.getLong("id"));
        if (operationResult.getAllErrorOrValidateInfo() != null) {
            for (IOperateInfo operateInfo : operationResult.getAllErrorOrValidateInfo()) {
                coordinationBillResult.addErrorMsg(title, operateInfo.getMessage(), !isMainOp && !isOneTx ? "warn" : "error");
            }
        }
    }

    public void setChgEventId(long chgEventId) {
        this.chgEventId = chgEventId;
    }

    public boolean isOneTx() {
        return this.isOneTx;
    }
}
