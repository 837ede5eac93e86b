/*
 * Validates attendance files before they are added, and before they are moved to a new attendance
 * management org, and gathers the bill and schedule data these checks need. checkAddAttFile runs a
 * chain of checks over unsaved files and collects messages in a map keyed by each row's position
 * in the input list; it then merges in what AttFileAddValidatorService reports. checkAdjust and
 * checkAdjustShow key their messages by file boid instead, and build them from checkTouchBo,
 * checkPlan, checkSettle and checkBill. getWsOverlapQueryParam turns schedule boundaries into
 * query maps made of two adjacent days. The getCheckDataMap, getStopAttCheckDataMap,
 * getAttFileBusinessData and queryBillData family fetches sign-card, overtime, leave, trip and
 * supplementary-sign bills for files. The only instance state is operateCheck, which decides
 * whether checkAddAttFile runs its business-data checks.
 */
package kd.wtc.wtp.business.attfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.timeline.WTCTimeLineService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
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
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attfile.dto.CheckAddAttFileParam;
import kd.wtc.wtp.business.attfile.validator.AttFileAddValidatorService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.validator.AttFileStopAttOpValidatorService;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.constants.attfile.ValidateConst;
import kd.wtc.wtp.enums.attfile.AttFileStopAttBillQueryEnum;

/**
 * Callers obtain instances through getInstance, which asks WTCAppContextHelper for a bean rather
 * than constructing one. operateCheck is the only mutable state. A caller that sets it changes how
 * every later checkAddAttFile call on the same instance behaves, until the flag is set again.
 */
public class AttFileCheckService {
    private static final Log LOG = LogFactory.getLog(AttFileCheckService.class);
    /**
     * 服务是否进行校验
     */
    private Boolean operateCheck;

    /**
     * Obtains the instance by type from the application context instead of calling new.
     * geFileBoToEmployeeMap also goes through this lookup rather than through this.
     */
    public static AttFileCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileCheckService.class);
    }

    public Boolean getOperateCheck() {
        if (null == operateCheck) {
            return Boolean.TRUE;
        }
        return operateCheck;
    }

    public void setOperateCheck(Boolean operateCheck) {
        this.operateCheck = operateCheck;
    }

    /**
     * Returns a map from the zero-based index of each row in attFileList to the set of messages
     * for that row. Rows that pass every check have no entry. An empty map comes back when the
     * list is empty, and also when any row already has a saved id. alertAll only turns on the
     * check of the file start date against the employment start date. Rows whose person already
     * has a file also receive the literal "showNewConfirm", which is mixed in with the real
     * message texts.
     */
    public Map<Integer, Set<String>> checkAddAttFile(CheckAddAttFileParam checkAddAttFileParam) {
        Map<Long, FileSaveDto> empPosOrgRelToFileMap = checkAddAttFileParam.getEmpPosOrgRelToFileMap();
        List<DynamicObject> attFileList = checkAddAttFileParam.getAttFileList();
        boolean alertAll = checkAddAttFileParam.getAlertAll();

        if (CollectionUtils.isEmpty(attFileList)) {
            return Collections.emptyMap();
        }

        //重新赋值考勤标签
        this.reSetAttTag(attFileList);

        //档案已保存过则不再校验
        List<Object> fileIdList = attFileList.stream().filter(file -> 0L != file.getLong("id"))
                .map(file -> file.get("id")).collect(Collectors.toList());
        // Rows with id 0 are unsaved and are filtered out before this lookup. If even one of the
        // remaining ids is found, the whole batch counts as saved and no row gets a message. The
        // atttag reload just above has already run by then, so tags are refreshed even when the
        // batch returns here early.
        Set<Long> existFileSet = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id", fileIdList)
                .stream().map(file -> file.getLong("id")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(existFileSet)) {
            return Collections.emptyMap();
        }

        // Keyed by employee id, because the loop looks entries up with employeeId. Each employee's
        // entries carry startdate and enddate periods. The non-primary assignment check needs at
        // least one of these periods to contain the new file's startdate.
        Map<Long, List<DynamicObject>> assignmentMagMap = AttFileServiceImpl.getInstance().getAssignmentMagMap(attFileList);

        Map<Integer, Set<String>> resultMap = Maps.newHashMapWithExpectedSize(attFileList.size());
        // Record parameters are read for the HR default root org, not for each file's org. Every
        // row's checkAttStateInfo call therefore uses the same AttRecordParam.
        long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(hrDefaultRootOrgId);
        List<Long> affiliateAdminOrgIdList = attFileList.stream().map(dy -> dy.getLong("affiliateadminorg.id"))
                .collect(Collectors.toList());
        // Admin-org versions between the history min and max end dates, keyed by admin org id.
        // checkOrgStartDate sorts each list in place and uses the earliest bsed as the lower bound
        // for a new file's start date.
        Map<Long, List<Map<String, Object>>> orgMap = WTCOrgQuerySupport.getInstance().queryAdminOrgVersionByTimePeriodToMap(WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), affiliateAdminOrgIdList);
        // Looks up the current existing files of every employee in the batch. The property list
        // adds org, admin org, group, dependency, workplace, tag and employee fields, and these
        // are what the later checks read from the existing file.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        Set<Long> employeeIds = attFileList
                .stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        attFileQueryParam.setEmployeeSetIds(employeeIds);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setProperties(
                AttFileQueryParam.baseProperties + ","
                        + "org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,"
                        + "empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,"
                        + "workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name"
                        + ","
                        + "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"
        );
        // The map built below sorts by startdate ascending and lets later entries win on key
        // clashes, so it keeps each employee's file with the latest startdate. For example, files
        // starting on day 10 and day 40 leave only the day-40 file. Every existing-file check in
        // the loop compares against that single file.
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // 人员对应的最新的一份考勤档案
        Map<Long, DynamicObject> attFileExistMap = attFileDys.stream().sorted(Comparator.comparing(file -> file.getDate("startdate")))
                .collect(Collectors.toMap(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee"),
                        Function.identity(),
                        (a, b) -> b));
        // Maps every queried file boid to its employee. On a duplicate boid the first entry is
        // kept. This map is only used to re-key the state info records by employee.
        Map<Long, Long> attFileBoIdToEmployeeMap = attFileDys.stream()
                .collect(Collectors.toMap(dy -> (dy.getLong("boid")),
                        dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"),
                        (a, b) -> a));
        // Only the latest file of each employee is sent to the state info query. State info of an
        // employee's older files is never consulted.
        List<Long> hasLastBoDataBoIdList = attFileExistMap.values().stream().map(d -> d.getLong("boid"))
                .collect(Collectors.toList());
        // 员工的用工阶段，用于校验档案开始日期和离职日期
        Map<Long, List<DynamicObject>> empStageMap = WTCEmployeeQuerySupport.queryEmpStage(employeeIds);
        // The state info records are re-keyed from file boid to employee id through
        // attFileBoIdToEmployeeMap. Null records are dropped, and on a clash the first record is
        // kept. The loop then finds each row's record by the row's employee id.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(hasLastBoDataBoIdList);
        Map<Long, AttStateInfoBO> attStateInfoBOMap = attStateInfoBOS.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        attStateInfoBo -> attFileBoIdToEmployeeMap.get(attStateInfoBo.getFileBoid()),
                        Function.identity(),
                        (oldValue, newValue) -> oldValue));
        // When operateCheck is false, attFileTipsMap stays null and the business-data branch
        // inside the loop is skipped. The state info check still runs either way.
        boolean isOpCheck = Boolean.TRUE.equals(getOperateCheck());
        Map<Long, String> attFileTipsMap = null;
        if (isOpCheck) {
            // resetAttFileBsed must run before checkHasBusinessData. It writes each new row's bsed
            // onto the in-memory existing file of the same employee, so attFileDys reaches the
            // business-data check carrying the new bsed values rather than the stored ones.
            resetAttFileBsed(attFileExistMap, attFileList);
            // Keyed by existing file boid. Inside the loop it is read with the boid of the
            // person's latest existing file, and any non-empty tip is added to that row.
            attFileTipsMap = AttFileFormUtils.checkHasBusinessData(attFileDys, PreDataAttend.PD_SHIFT);
        }

        String employeeNullTips = AttFileKDString.getEmployeeNullTips();
        SimpleDateFormat userDateTimeFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        // The checks run in a fixed order. Each hard failure adds its one message and continues,
        // so later checks are skipped. The state info, business-data and employment-start checks
        // do not continue, so those messages can pile up on a single row.
        for (int i = 0; i < attFileList.size(); i++) {

            DynamicObject attFileDy = attFileList.get(i);
            Date startDate = attFileDy.getDate("startdate");
            long affiliateAdminOrgId = attFileDy.getLong("affiliateadminorg.id");
            long employeeId = attFileDy.getLong("employee.id");
            long orgId = attFileDy.getLong("org.id");
            long assignmentId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "assignment");
            // Null when the employee has no current file. The later branches use this to tell a
            // first file apart from an additional one.
            DynamicObject personExistFileDy = attFileExistMap.get(attFileDy.getLong("employee.id"));
            // An employee id of 0 is rejected first. The start date and org checks after it would
            // otherwise work from an unknown person.
            if (employeeId == 0) {
                addResultMsg(resultMap, i, employeeNullTips);
                continue;
            } else if (startDate == null || orgId == 0) {
                String msg = ResManager.loadKDString("档案数据有误，档案开始日期或者考勤组织为空。", "AttFileCheckService_0", "wtc-wtp-business");
                addResultMsg(resultMap, i, msg);
                continue;
            }

            // 校验档案开始日期和离职日期的关系
            DynamicObject empStageDy = WTCEmployeeQuerySupport.getEmpStageDy(empStageMap, employeeId, startDate);
            // When no employment stage matches the start date, this check is skipped. The row then
            // passes on to the assignment check.
            if (null != empStageDy) {
                Date departDate = empStageDy.getDate("departdate");
                Date entryDate = empStageDy.getDate("entrydate");
                // The rule fires only when both dates exist, entry is not after departure, and the
                // new start is strictly after departure. With entry on day 1 and departure on day
                // 100, a start on day 101 is rejected, while a start on day 100 passes.
                if (null != departDate && null != entryDate && !entryDate.after(departDate) && startDate.after(departDate)) {
                    String msg = ResManager.loadKDString("档案开始日期不允许晚于该人员的用工结束日期。", "AttFileCheckService_6", "wtc-wtp-business");
                    addResultMsg(resultMap, i, msg);
                    continue;
                }
            }

            //校验非主任职是否允许新增考勤档案
            List<DynamicObject> assignmentMagDys = assignmentMagMap.get(employeeId);
            // A row with an assignment id of 0 skips this check. Otherwise the employee needs at
            // least one management entry whose startdate to enddate range contains the new start
            // date as judged by betweenDate. Having no entries at all counts as failure.
            if (assignmentId != 0
                    && (assignmentMagDys == null || assignmentMagDys.stream().noneMatch(dy ->
                    WTCDateUtils.betweenDate(startDate, dy.getDate("startdate"), dy.getDate("enddate"))))) {
                addResultMsg(resultMap, i, AttFileKDString.unPrimaryAssignmentTip(WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate)));
                continue;
            }
            // checkOrgStartDate returns "" on success. Any other text is either an error about a
            // start date that is too early or an error that the org has no version.
            String checkOrgStartDateMsg = this.checkOrgStartDate(affiliateAdminOrgId, startDate, orgMap);
            if (!"".equals(checkOrgStartDateMsg)) {
                addResultMsg(resultMap, i, checkOrgStartDateMsg);
                continue;
            }

            // Compares the row against the person's latest existing file. It returns null or empty
            // when there is nothing to report, which includes the case where the person has no
            // file.
            String attFileStatusMsg = checkAttFileStatusPrdStop(personExistFileDy, attFileDy);
            if (HRStringUtils.isNotEmpty(attFileStatusMsg)) {
                addResultMsg(resultMap, i, attFileStatusMsg);
                continue;
            }
            // atttag.attendstatus is readable here because reSetAttTag has already replaced tags
            // with an empty status by fully loaded tag objects.
            if (AttStatusEnum.ATT_STOP.getCode().equals(attFileDy.get("atttag.attendstatus"))) {
                addResultMsg(resultMap, i, ResManager.loadKDString("无法新增已停止考勤的档案。", "AttFileCheckService_7", "wtc-wtp-business"));
                continue;
            }
            if (personExistFileDy != null) {
                // The state info record may be null if the latest file has none. checkAttStateInfo
                // receives it either way, with the final argument set to true, and writes its
                // messages into msgSet.
                AttStateInfoBO attStateInfoBO = attStateInfoBOMap.get(WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee"));
                // 考勤状态信息的校验提示，存入set中
                Set<String> msgSet = Sets.newHashSetWithExpectedSize(16);
                AttFileModifyCheckService.getInstance().checkAttStateInfo(attRecordParam, msgSet, attFileDy, attStateInfoBO, true);
                if (WTCCollections.isNotEmpty(msgSet)) {
                    addResultMsg(resultMap, i, msgSet);
                }
                // 已有档案存在业务数据时的校验提示
                if (isOpCheck){
                    // attFileTipsMap is filled only when isOpCheck is true, which is why this
                    // branch is guarded by the same flag. Tips are looked up with the boid of the
                    // person's latest existing file, so every new row for one employee gets the
                    // same tip.
                    String billCheckMsg;
                    if (WTCCollections.isNotEmpty(attFileTipsMap)) {
                        long existsAttFileBoId = personExistFileDy.getLong("boid");
                        billCheckMsg = attFileTipsMap.get(existsAttFileBoId);
                        if (WTCStringUtils.isNotEmpty(billCheckMsg)) {
                            addResultMsg(resultMap, i, billCheckMsg);
                        }
                    }
                }
            }

            // The FileSaveDto is looked up by the row's empposorgrel id. When it is missing, the
            // row gets a message, but the loop still goes on to add the showNewConfirm marker when
            // the person already has a file.
            FileSaveDto fileSaveDto = empPosOrgRelToFileMap.get(attFileDy.getLong("empposorgrel.id"));
            if (fileSaveDto == null) {
                String msg = ResManager.loadKDString("任职经历信息不完整，请重新选择人员或任职经历。", "AttFileCheckService_3", "wtc-wtp-business");
                addResultMsg(resultMap, i, msg);
            } else {
                Date empStartDate = fileSaveDto.getEmpStartDate();
                // Only checked when alertAll is true. For an employment start on day 20, a file
                // start on day 19 gives compareTo < 0 and a message showing day 20 in the user's
                // format. A file start on day 20 passes.
                if (alertAll && startDate.compareTo(empStartDate) < 0) {
                    String empStartDateStr = userDateTimeFormat.format(empStartDate);
                    String msg = ResManager.loadKDString("档案开始日期不能早于所在行政组织的任职开始日期{0}。",
                            "AttFileCheckService_4", "wtc-wtp-business", empStartDateStr);
                    addResultMsg(resultMap, i, msg);
                }
            }

            // This is added last, so it follows any other message. It is an untranslated marker
            // string stored in the same set as the real message texts.
            if (personExistFileDy != null) {
                // 人员已存在考勤档案时，前端新增需要进行确认提示
                addResultMsg(resultMap, i, "showNewConfirm");
            }
        }

        // The validator receives the same maps the loop used, keyed by employee, plus isAdd set to
        // TRUE. It validates every row, including rows that already failed above.
        // handleValidateResult then merges its findings into the same index-keyed result.
        Map<String, Object> param = new HashMap<>(16);
        param.put("lastBoAttStateInfoMap", attStateInfoBOMap);
        param.put("attFileExistMap", attFileExistMap);
        param.put("isAdd", Boolean.TRUE);
        ValidateResult addValidateResult = new AttFileAddValidatorService().validate(attFileList, param);
        handleValidateResult(resultMap, addValidateResult);

        return resultMap;
    }

    /**
     * Merges the validator's messages into result by row index. When a row has no set yet, or its
     * set is empty, the validator's own set object is stored as it is rather than copied.
     * Otherwise the texts are added to the existing set, and duplicates collapse.
     */
    public void handleValidateResult(Map<Integer, Set<String>> result, ValidateResult validateResult) {
        Map<Integer, Set<String>> errTipsMap = validateResult.getErrTipsMap();
        if (WTCCollections.isNotEmpty(errTipsMap)) {
            for (Map.Entry<Integer, Set<String>> entry : errTipsMap.entrySet()) {
                Integer index = entry.getKey();
                Set<String> set = result.get(index);
                if (WTCCollections.isEmpty(set)) {
                    result.put(index, entry.getValue());
                } else {
                    set.addAll(entry.getValue());
                }
            }
        }
    }

    /**
     * Changes the existing file objects held in attFileExistMap in place. It does not touch the
     * stored records. When two new rows share an employee, the later row's bsed is the one left
     * behind.
     */
    private void resetAttFileBsed(Map<Long, DynamicObject> attFileExistMap, List<DynamicObject> attFileList) {
        attFileList.forEach(attFileDy -> {
            //调整档案开始日期
            DynamicObject personExistFileDy = attFileExistMap.get(attFileDy.getLong("employee.id"));
            if (null != personExistFileDy) {
                personExistFileDy.set("bsed", attFileDy.getDate("bsed"));
            }
        });
    }

    /**
     * 考勤标签重置
     *
     * @param attFileList 新增考勤档案
     */
    public void reSetAttTag(List<DynamicObject> attFileList) {
        // Only tags whose attendstatus was not loaded and whose id is non-zero are collected. All
        // of them are then loaded in one batch from wtbd_attendtag, which avoids one query per
        // row.
        Object[] attTagPkArr = attFileList.stream().filter(d -> WTCStringUtils.isEmpty(d.getString("atttag.attendstatus"))
                && d.getLong("atttag.id") != 0).map(d -> d.get("atttag.id")).toArray();
        HRBaseServiceHelper attendTagBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
        // Duplicate tag ids keep the first loaded object. Rows that share a tag will therefore be
        // given the same DynamicObject instance.
        Map<Long, DynamicObject> attendTagDyMap = Arrays.stream(attendTagBaseServiceHelper.loadDynamicObjectArray(attTagPkArr))
                .collect(Collectors.toMap((d) -> d.getLong("id"), Function.identity(), (o1, o2) -> o1));
        for (DynamicObject attFileSet : attFileList) {
            // Only rows still missing attendstatus are replaced. Tags that already had a status,
            // and ids that the load did not return, keep their original reference object.
            if (WTCStringUtils.isEmpty(attFileSet.getString("atttag.attendstatus"))) {
                DynamicObject attendTagDy = attendTagDyMap.get(attFileSet.getLong("atttag.id"));
                if (attendTagDy != null) {
                    attFileSet.set("atttag", attendTagDy);
                }
            }
        }
    }

    /**
     * 添加单个错误信息
     *
     * @param resultMap 错误信息
     * @param i         第几条数据
     * @param msg       错误信息
     */
    private void addResultMsg(Map<Integer, Set<String>> resultMap, int i, String msg) {
        // A set is created on first use for each index. An existing but empty set is also replaced
        // by a new one, so a row never ends up pointing at an empty set.
        Set<String> setErrMsg = resultMap.get(i);
        if (CollectionUtils.isEmpty(setErrMsg)) {
            setErrMsg = Sets.newHashSetWithExpectedSize(16);
            setErrMsg.add(msg);
            resultMap.put(i, setErrMsg);
        } else {
            setErrMsg.add(msg);
        }
    }

    /**
     * 添加集合错误信息
     *
     * @param resultMap 错误信息
     * @param i         第几条数据
     * @param msgSet    错误信息
     */
    private void addResultMsg(Map<Integer, Set<String>> resultMap, int i, Set<String> msgSet) {
        // Same lazy creation as the single-message overload. The incoming msgSet is copied into
        // the row's set rather than stored directly.
        Set<String> setErrMsg = resultMap.get(i);
        if (CollectionUtils.isEmpty(setErrMsg)) {
            setErrMsg = Sets.newHashSetWithExpectedSize(16);
            setErrMsg.addAll(msgSet);
            resultMap.put(i, setErrMsg);
        } else {
            setErrMsg.addAll(msgSet);
        }
    }

    /**
     * 校验新增档案开始时间与行政组织的最小生效日期关系
     *
     * @param affiliateAdminOrgId 档案新增所在的行政组织
     * @param bsedDate            档案新增的开始日期
     */
    private static String checkOrgStartDate(Long affiliateAdminOrgId, Date bsedDate, Map<Long, List<Map<String, Object>>> orgMap) {
        // Returns "" when either argument is null, and also when the start is on or after the
        // org's earliest version bsed. It returns the start-before-org tip when the start is
        // earlier. It returns the org-not-exist tip when orgMap is empty or has no versions for
        // this org.
        String errMsg = "";
        if (affiliateAdminOrgId != null && bsedDate != null) {
            if (!HRMapUtils.isEmpty(orgMap)) {
                List<Map<String, Object>> orgVersionList = orgMap.get(affiliateAdminOrgId);
                if (HRCollUtil.isNotEmpty(orgVersionList)) {
                    // The sort is applied in place to the list held in orgMap. Later rows that use
                    // the same org see the list already sorted, and index 0 is always the earliest
                    // version.
                    orgVersionList.sort(Comparator.comparing(map -> (Date) map.get("bsed")));
                    Date orgDate = (Date) orgVersionList.get(0).get("bsed");
                    String bsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsedDate);
                    String orgDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(orgDate);
                    // before is strict. With the earliest version starting on day 10, a file start
                    // on day 9 returns the tip showing both dates, and a file start on day 10
                    // returns "".
                    if (bsedDate.before(orgDate)) {
                        return AttFileKDString.getAttFileAndOrgBsedDateTips(bsedDateStr, orgDateStr);
                    }
                    return errMsg;
                }
            }
            errMsg = AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
        }
        return errMsg;
    }

    /**
     * checkFileMap maps an employee id to the file being checked. checkWsMap maps that file's boid
     * to its schedule row, which has startdate, enddate and ws. The method reads every current
     * file of those employees along with their schedule rows. addParam emits a query map for each
     * boundary where the checked schedule meets an existing one. The returned list is empty when
     * nothing overlaps.
     */
    public List<Map<String, Object>> getWsOverlapQueryParam(Set<Long> employeeIdSet, Map<Long, DynamicObject> checkWsMap, Map<Long, DynamicObject> checkFileMap) {
        List<Map<String, Object>> queryParam = Lists.newArrayListWithExpectedSize(16);
        AttFileQueryServiceImpl fileQueryInstance = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmployeeSetIds(employeeIdSet);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setProperties(WTCStringUtils.joinStr(
                AttFileQueryParam.baseProperties, ","
                , "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"
        ));
        List<DynamicObject> fileQueryDys = fileQueryInstance.queryAttFiles(attFileQueryParam);
        Map<Long, List<DynamicObject>> fileMapByEmployeeId = fileQueryDys
                .stream()
                .collect(Collectors.groupingBy(fileDy -> fileDy.getLong("employee.id")));
        Set<Long> fileBoIds = fileQueryDys.stream().map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toSet());
        // Keyed by file boid. Each value lists that file's WS schedule rows. addParam sorts these
        // lists in place, so they stay sorted after this call.
        Map<Long, List<DynamicObject>> wsMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(fileBoIds, AttFileScheduleConfig.WS, false);
        // Stands for an open end date. A checked schedule that ends on or after it has no end
        // boundary to compare.
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        //循环拿档案
        for (Map.Entry<Long, List<DynamicObject>> entryFile : fileMapByEmployeeId.entrySet()) {
            Long employeeId = entryFile.getKey();
            // A null or zero employee key and an employee with no checked file are both skipped,
            // so only employees present in checkFileMap produce parameters.
            if (employeeId == null || employeeId == 0) {
                continue;
            }
            DynamicObject checkAttFile = checkFileMap.get(employeeId);
            if (checkAttFile == null) {
                continue;
            }
            Date checkFileStartDate = checkAttFile.getDate("startdate");
            Date checkFileEndDate = checkAttFile.getDate("enddate");
            //档案根据档案生效日期排序
            List<DynamicObject> fileBoDys = entryFile.getValue();
            fileBoDys.sort(Comparator.comparing(d -> d.getDate("startdate")));
            //拿档案数据,判断其和当前档案在时间上是否重叠
            for (DynamicObject fileDy : fileBoDys) {
                // The existing file's range is widened by one day on each side, so files that only
                // touch the checked file count as overlapping too. A file ending on day 9 becomes
                // day 10, which is not before a checked start of day 10, so it is considered.
                Date fileStartDate = WTCDateUtils.addDays(fileDy.getDate("startdate"), -1);
                Date fileEndDate = WTCDateUtils.addDays(fileDy.getDate("enddate"), 1);
                //判断时间是否重叠
                if (fileStartDate.after(checkFileEndDate) || fileEndDate.before(checkFileStartDate)) {
                    continue;
                }
                // When the checked file has no schedule row there is nothing to compare, so every
                // existing file of this employee is skipped.
                long checkFileBoId = checkAttFile.getLong("boid");
                DynamicObject checkWsSch = checkWsMap.get(checkFileBoId);
                if (checkWsSch == null) {
                    continue;
                }
                Date checkWsStartDate = checkWsSch.getDate("startdate");
                Date checkWsEndDate = checkWsSch.getDate("enddate");
                // The same widened range has to overlap the checked schedule's own period as well
                // before its boundaries are compared.
                if (fileStartDate.after(checkWsEndDate) || fileEndDate.before(checkWsStartDate)) {
                    continue;
                }
                addParam(queryParam, wsMap, maxEndDate, fileDy, checkAttFile, checkWsSch);
            }
        }
        if (WTCCollections.isNotEmpty(queryParam) && LOG.isInfoEnabled()) {
            LOG.info("checkShiftOverlap param {}", queryParam.toString());
        }
        return queryParam;
    }

    /**
     * Walks the existing file's schedule rows in start order and emits boundary pairs. It emits
     * one where the checked schedule starts or ends strictly inside a row. When the schedules
     * differ, it also emits one where the checked start or end lands exactly on a row edge, and
     * pairs it with the previous or next row's schedule.
     */
    private void addParam(List<Map<String, Object>> queryParam, Map<Long, List<DynamicObject>> wsMap, Date maxEndDate, DynamicObject fileDy, DynamicObject checkAttFile, DynamicObject checkWsSch) {
        long checkFileBoId = checkAttFile.getLong("boid");
        long checkWsId = WTCDynamicObjectUtils.getBaseDataId(checkWsSch, "ws");
        Date checkWsStartDate = checkWsSch.getDate("startdate");
        Date checkWsEndDate = checkWsSch.getDate("enddate");
        Date checkFileDyStartDate = checkAttFile.getDate("startdate");
        Date checkFileDyEndDate = checkAttFile.getDate("enddate");
        long fileBoId = fileDy.getLong("boid");
        List<DynamicObject> wsSchDyList = wsMap.get(fileBoId);
        if (CollectionUtils.isEmpty(wsSchDyList)) {
            return;
        }
        // The rows must be sorted so that i-1 and i+1 are the schedules just before and just after
        // row i.
        wsSchDyList.sort(Comparator.comparing(d -> d.getDate("startdate")));
        //获取班次的开始和结束
        for (int i = 0; i < wsSchDyList.size(); i++) {
            DynamicObject wsSchDy = wsSchDyList.get(i);
            Date wsStartDate = wsSchDy.getDate("startdate");
            Date wsEndDate = wsSchDy.getDate("enddate");
            long wsId = wsSchDy.getLong("ws.id");
            //开始日期落在已有排班区间内
            if (checkWsStartDate.compareTo(wsStartDate) > 0 && checkWsStartDate.compareTo(wsEndDate) <= 0) {
                // Reached when the checked start is after this row's start and on or before its
                // end. The start is raised to the checked file's startdate when it is earlier.
                // Because the local variable is reassigned, the raised value is also used by later
                // rows and by the equality checks below.
                if (checkWsStartDate.before(checkFileDyStartDate)) {
                    checkWsStartDate = checkFileDyStartDate;
                }
                addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsStartDate, wsId, true);
            }
            //结束日期落在已有排班区间内，结束日期不超过档案结束日期
            if (checkWsEndDate.compareTo(maxEndDate) < 0
                    && checkWsEndDate.compareTo(wsStartDate) >= 0
                    && checkWsEndDate.compareTo(wsEndDate) < 0) {
                // Reached when the checked end is before the open-end date, on or after this row's
                // start, and strictly before its end. The end is lowered to the checked file's
                // enddate when it is later, and that value carries into later iterations.
                if (checkWsEndDate.after(checkFileDyEndDate)) {
                    checkWsEndDate = checkFileDyEndDate;
                }
                addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsEndDate, wsId, false);
            }
            // An exact boundary only matters when the schedules differ. A checked start equal to
            // row i's start is paired with row i-1's schedule, because that row covers the day
            // before.
            if (wsId != checkWsId) {
                if (checkWsStartDate.compareTo(wsStartDate) == 0) {
                    // The first row has no predecessor, so a start on its first day has no earlier
                    // schedule to compare. The rest of this iteration is skipped.
                    if (i == 0) {
                        continue;
                    }
                    DynamicObject lastWsSchDy = wsSchDyList.get(i - 1);
                    long lastWsId = lastWsSchDy.getLong("ws.id");
                    addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsStartDate, lastWsId, true);
                }
                // An open-ended checked schedule has no day after its end, so the end-boundary
                // pairing below is skipped.
                if (checkWsEndDate.compareTo(maxEndDate) >= 0) {
                    continue;
                }
                if (checkWsEndDate.compareTo(wsEndDate) == 0) {
                    // A checked end equal to the last row's end has no following schedule to pair
                    // with.
                    if (i == wsSchDyList.size() - 1) {
                        continue;
                    }
                    DynamicObject nextWsSchDy = wsSchDyList.get(i + 1);
                    long nextWsId = nextWsSchDy.getLong("ws.id");
                    addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsEndDate, nextWsId, false);
                }
            }
        }
    }

    /**
     * Every map describes two consecutive days and the schedule that applies on each. For a start
     * boundary on day 5, startDate is day 4 under wsId and endDate is day 5 under checkWsId. For
     * an end boundary on day 5, startDate is day 5 under checkWsId and endDate is day 6 under
     * wsId.
     */
    private void addQueryParam(List<Map<String, Object>> queryParam, long checkFileBoId, long checkWsId, Date wsCheckDate, long wsId, boolean checkStartData) {
        Map<String, Object> queryMap = Maps.newHashMapWithExpectedSize(5);
        if (checkStartData) {
            queryMap.put("bizKey", getStartWsOverlapKey(checkFileBoId, checkWsId));
            queryMap.put("startDate", WTCDateUtils.addDays(wsCheckDate, -1));
            queryMap.put("endDate", wsCheckDate);
            queryMap.put("startDateWorkScheduleId", wsId);
            queryMap.put("endDateWorkScheduleId", checkWsId);
        } else {
            queryMap.put("bizKey", getEndWsOverlapKey(checkFileBoId, checkWsId));
            queryMap.put("startDate", wsCheckDate);
            queryMap.put("endDate", WTCDateUtils.addDays(wsCheckDate, 1));
            queryMap.put("startDateWorkScheduleId", checkWsId);
            queryMap.put("endDateWorkScheduleId", wsId);
        }
        queryParam.add(queryMap);
    }


    /**
     * Joins boid and schedule id with an underscore, so boid 7 and ws 3 give "7_3". addQueryParam
     * uses this as bizKey for start-boundary entries.
     */
    public String getStartWsOverlapKey(long checkFileBoId, long checkWsId) {
        return WTCStringUtils.joinStr(String.valueOf(checkFileBoId), "_", String.valueOf(checkWsId));
    }

    /**
     * The trailing underscore tells end-boundary keys apart from start keys for the same pair.
     * Boid 7 and ws 3 give "7_3_".
     */
    public String getEndWsOverlapKey(long checkFileBoId, long checkWsId) {
        return WTCStringUtils.joinStr(String.valueOf(checkFileBoId), "_", String.valueOf(checkWsId), "_");
    }

    /**
     * Returns null for empty boIds. A null orgId gives a single message stored under key 0L, which
     * is not a boid, and no other check runs. Otherwise the neighbour-file check and the plan
     * check add their messages under each file's boid.
     */
    public Map<Long, List<String>> checkAdjust(Long orgId, List<Long> boIds) {
        if (CollectionUtils.isEmpty(boIds)) {
            return null;
        }

        Map<Long, List<String>> allErrMsgMap = new HashMap<>(16);
        //校验新考勤管理组织，如果没传直接返回前端
        if (null == orgId) {
            String orgNull = ResManager.loadKDString("请选择新的考勤管理组织。", "AttFileCheckService_8", "wtc-wtp-business");
            allErrMsgMap.put(0L, Collections.singletonList(orgNull));
            return allErrMsgMap;
        }
        //获取所有的考勤档案信息
        List<DynamicObject> needCheckBos = getNeedCheckBos(boIds, Boolean.TRUE, Boolean.FALSE);
        //同一个人前后相邻档案的互斥校验
        checkTouchBo(orgId, needCheckBos, allErrMsgMap);
        //校验档案下的方案是否适用于新组织
        checkPlan(orgId, boIds, allErrMsgMap);
        return allErrMsgMap;
    }


    /**
     * 校验考勤档案是否存在结算数据或者业务单据
     *
     * @param boIds 考勤档案boId
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        // Returns null for empty boIds. Files are read with isCurrentVersion FALSE, not the
        // current-only query that checkAdjust uses. Settlement state and existing bills are then
        // reported under each boid.
        if (CollectionUtils.isEmpty(boIds)) {
            return null;
        }
        Map<Long, List<String>> allErrMsgMap = new HashMap<>(16);
        //获取所有的考勤档案信息
        List<DynamicObject> needCheckBos = getNeedCheckBos(boIds, Boolean.FALSE, Boolean.FALSE);
        checkSettle(needCheckBos, allErrMsgMap);
        checkBill(boIds, allErrMsgMap);
        return allErrMsgMap;
    }

    /**
     * Groups each bill type's records by file boid and collects, per boid, the names of the bill
     * types present. It then builds one message per boid that lists those names. Batch bills are
     * unrolled into their entry rows, and each is renamed to its single-bill key so that it shares
     * that type's display name.
     */
    private void checkBill(List<Long> boIds, Map<Long, List<String>> allErrMsgMap) {
        Map<String, List<DynamicObject>> billDataMap = getCheckDataMap(boIds);
        Map<Long, Set<String>> errMap = new HashMap<>(16);
        for (Map.Entry<String, List<DynamicObject>> entry : billDataMap.entrySet()) {
            String billType = entry.getKey();
            List<DynamicObject> result = entry.getValue();
            if (CollectionUtils.isEmpty(result)) {
                continue;
            }
            Map<Long, List<DynamicObject>> boIdBillDataMap = new HashMap<>(16);
            // Sign-card records link to the file through attfilebo.id instead of attfile. This key
            // is matched case-insensitively, while the others compare exactly.
            if ("signCardData".equalsIgnoreCase(billType)) {
                Map<Long, List<DynamicObject>> collect = result
                        .stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfilebo.id")));
                boIdBillDataMap.putAll(collect);
            } else if ("batchVaBillData".equals(billType)) {
                //批量关联多个考勤档案的
                boIdBillDataMap.putAll(
                        result.stream().flatMap(
                                        dys -> dys.getDynamicObjectCollection("entryentity")
                                                .stream()
                                ).
                                collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfile"))));
                // After the rename, collectErrMap looks up the single-bill name, so a boid with
                // both a batch leave bill and a normal leave bill lists the leave name only once.
                billType = "vaBillData";
            } else if ("batchOtBillData".equals(billType)) {
                //批量关联多个考勤档案的
                boIdBillDataMap.putAll(
                        result.stream().flatMap(
                                        dys -> dys.getDynamicObjectCollection("entryentity")
                                                .stream()
                                ).
                                collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfile"))));
                billType = "otBillData";

            } else if ("batchTpBillData".equals(billType)) {
                //批量关联多个考勤档案的
                boIdBillDataMap.putAll(
                        result.stream().flatMap(
                                        dys -> dys.getDynamicObjectCollection("entryentity")
                                                .stream()
                                ).
                                collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfile"))));
                billType = "tpBillData";
            } else {
                boIdBillDataMap.putAll(result.stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfile"))));
            }
            // Only boids in the original request are reported. Record groups under other boids,
            // such as 0 for records with no file, are ignored.
            collectErrMap(billType, new HashSet<>(boIds), boIdBillDataMap, errMap);
        }
        for (Map.Entry<Long, Set<String>> entry : errMap.entrySet()) {
            List<String> errByBoIdLists = new ArrayList<>(10);
            Long boId = entry.getKey();
            Set<String> errLists = entry.getValue();
            // Names come from a set, so their order in the message is not fixed. "、" is used as
            // the separator here, while comBoxErrMsg takes its separator from
            // WTCSymbolMultiLanguageUtil.
            String fillMsg = String.join("、", errLists);
            String err = ResManager.loadKDString("当前档案下已存在%s，不允许调整。建议废弃档案后重新创建。", "AttFileCheckService_10", "wtc-wtp-business", fillMsg);
            errByBoIdLists.add(err);
            fillErrMap(allErrMsgMap, errByBoIdLists, boId);
        }

    }

    /**
     * Returns a map from bill-type key to records for the given file boids. A key is present only
     * when its query returned records. The single trip, leave and overtime queries are limited to
     * the SELF and OTHER apply types and to the id and attfile properties. The batch queries only
     * wrap a single-bill parameter that carries the boid set.
     */
    public Map<String, List<DynamicObject>> getCheckDataMap(List<Long> boIds) {
        Map<String, List<DynamicObject>> billDataMap = new HashMap<>(10);

        if (WTCCollections.isEmpty(boIds)) {
            return billDataMap;
        }
        Set<Long> attFileBoIdSet = new HashSet<>(boIds);
        String selectProperties = "id,attfilebo.id,status,source,remark,modifytype";
        // Sign cards are read through their own query with a wider property list that includes
        // status, source and modifytype. They are stored under signCardData.
        List<DynamicObject> scBillData = AttFileServiceImpl.getInstance().querySignCardsData(attFileBoIdSet, selectProperties);
        if (WTCCollections.isNotEmpty(scBillData)) {
            billDataMap.put("signCardData", scBillData);
        }
        String properties = "id,attfile";
        BusitripBillQueryParam tpQueryParam = new BusitripBillQueryParam();
        tpQueryParam.setProperties(properties);
        tpQueryParam.setAttFileBoIdSet(attFileBoIdSet);

        tpQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        List<DynamicObject> tpBillData = AttFileServiceImpl.getInstance().queryTpBillData(tpQueryParam);
        if (WTCCollections.isNotEmpty(tpBillData)) {
            billDataMap.put("tpBillData", tpBillData);
        }
        VaBillQueryParam vaBillQueryParam = new VaBillQueryParam();
        vaBillQueryParam.setProperties(properties);
        vaBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        vaBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        List<DynamicObject> vaBillData = AttFileServiceImpl.getInstance().queryVaBillData(vaBillQueryParam);
        if (WTCCollections.isNotEmpty(vaBillData)) {
            billDataMap.put("vaBillData", vaBillData);
        }
        OtBillQueryParam otBillQueryParam = new OtBillQueryParam();
        otBillQueryParam.setProperties(properties);
        otBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        otBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        List<DynamicObject> otBillData = AttFileServiceImpl.getInstance().queryOtBillData(otBillQueryParam);
        if (WTCCollections.isNotEmpty(otBillData)) {
            billDataMap.put("otBillData", otBillData);
        }
        SupSignBillQueryParam signBillQueryParam = new SupSignBillQueryParam();
        signBillQueryParam.setProperties(properties);
        signBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        List<DynamicObject> signCardData = AttFileServiceImpl.getInstance().querySignCardData(signBillQueryParam);
        if (WTCCollections.isNotEmpty(signCardData)) {
            billDataMap.put("supBillData", signCardData);
        }
        // The batch queries pass no property list and no apply types. Their headers must expose
        // entryentity rows with attfile, since checkBill unrolls them.
        VaBatchBillQueryParam vaBatchBillQueryParam = new VaBatchBillQueryParam();
        VaBillQueryParam batchVaBillQueryParam = new VaBillQueryParam();
        batchVaBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        vaBatchBillQueryParam.setSingleQueryParam(batchVaBillQueryParam);
        List<DynamicObject> batchVaBillData = AttFileServiceImpl.getInstance().queryBatchVaBillData(vaBatchBillQueryParam);
        if (WTCCollections.isNotEmpty(batchVaBillData)) {
            billDataMap.put("batchVaBillData", batchVaBillData);
        }

        BusiTripBatchBillQueryParam batchTpBillQueryParam = new BusiTripBatchBillQueryParam();
        BusitripBillQueryParam busiBillQueryParam = new BusitripBillQueryParam();
        busiBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        batchTpBillQueryParam.setSingleQueryParam(busiBillQueryParam);
        List<DynamicObject> batchTpBillData = AttFileServiceImpl.getInstance().queryBatchTpBillData(batchTpBillQueryParam);
        if (WTCCollections.isNotEmpty(batchTpBillData)) {
            billDataMap.put("batchTpBillData", batchTpBillData);
        }
        OtBatchBillQueryParam batchOtBillQueryParam = new OtBatchBillQueryParam();
        OtBillQueryParam batchOtSingleQueryParam = new OtBillQueryParam();
        batchOtSingleQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        batchOtBillQueryParam.setSingleQueryParam(batchOtSingleQueryParam);
        List<DynamicObject> batchOtBillData = AttFileServiceImpl.getInstance().queryBatchOtBillData(batchOtBillQueryParam);
        if (WTCCollections.isNotEmpty(batchOtBillData)) {
            billDataMap.put("batchOtBillData", batchOtBillData);
        }

        return billDataMap;
    }

    /**
     * Adds swsBillData records for the given boids to a map the caller provides. It does nothing
     * for an empty set. getCheckDataMap does not call it, so shift-change bills appear only where
     * a caller invokes this on the map.
     */
    public void setSwsBillData(Map<String, List<DynamicObject>> billDataMap,
                               Set<Long> attFileBoIdSet) {
        if (WTCCollections.isEmpty(attFileBoIdSet)) {
            return;
        }
        BusitripBillQueryParam busitripBillQueryParam = new BusitripBillQueryParam();
        busitripBillQueryParam.setProperties("id,attfile");
        busitripBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        List<DynamicObject> swsBillData = AttFileServiceImpl.getInstance().querySwsBillData(busitripBillQueryParam);
        if (WTCCollections.isNotEmpty(swsBillData)) {
            billDataMap.put("swsBillData", swsBillData);
        }
    }


    /**
     * Looks up the display name once. A type without a name, meaning any key outside the switch in
     * getBillNameByBIllTye, adds nothing. Otherwise every requested boid that has records gains
     * the name in its set, and the set is created on first use.
     */
    private void collectErrMap(String billType, Set<Long> attFileBoIdSet, Map<Long, List<DynamicObject>> boIdBillDataMap, Map<Long, Set<String>> errMap) {
        String billName = getBillNameByBIllTye(billType);
        if (HRStringUtils.isEmpty(billName)) {
            return;
        }
        for (Long boId : attFileBoIdSet) {
            List<DynamicObject> list = boIdBillDataMap.get(boId);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            Set<String> strings = errMap.get(boId);
            if (strings != null) {
                strings.add(billName);
            } else {
                Set<String> errList = Sets.newHashSetWithExpectedSize(10);
                errList.add(billName);
                errMap.put(boId, errList);
            }
        }
    }

    /**
     * A file counts as settled when at least one of its state info rows has any of
     * frozenstartdate, frozenenddate, lockto or storageto set. Each settled boid gets the
     * settlement message once, however many rows qualify.
     */
    private void checkSettle(List<DynamicObject> needCheckBos, Map<Long, List<String>> allErrMsgMap) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileCheckService#checkSettle#needCheckBos:{}", needCheckBos);
        }
        //校验结算
        Set<Long> boIds = needCheckBos.stream().map(needCheckBo -> WTCDynamicObjectUtils.getBaseDataId(needCheckBo, "boid")).collect(Collectors.toSet());
        // The map only ever holds "1". Its presence marks a boid as settled, and the later check
        // for "1" is true for every key.
        Map<Long, String> attStateInfoCheckMap = new HashMap<>(16);
        List<DynamicObject> attStateInfoList = AttStateInfoService.getInstance().queryAttStateInfo(boIds);
        for (DynamicObject attStateInfo : attStateInfoList) {
            Long fileBOID = WTCDynamicObjectUtils.getBaseDataId(attStateInfo, "fileboid");
            Date frozenstartdate = attStateInfo.getDate("frozenstartdate");
            Date frozenenddate = attStateInfo.getDate("frozenenddate");
            Date lockTo = attStateInfo.getDate("lockto");
            Date storageto = attStateInfo.getDate("storageto");
            if (null == frozenstartdate
                    && null == frozenenddate
                    && null == lockTo
                    && null == storageto) {
                continue;
            }
            String checkCount = attStateInfoCheckMap.get(fileBOID);
            if (WTCStringUtils.isEmpty(checkCount)) {
                attStateInfoCheckMap.put(fileBOID, "1");
            }
        }
        for (Map.Entry<Long, String> entry : attStateInfoCheckMap.entrySet()) {
            Long boId = entry.getKey();
            if ("1".equals(attStateInfoCheckMap.get(boId))) {
                String settleInfoErrMsg = ResManager.loadKDString("当前档案已进行了结算操作，不允许调整。建议废弃档案后重新创建。", "AttFileCheckService_9", "wtc-wtp-business");
                List<String> errList = new ArrayList<>();
                errList.add(settleInfoErrMsg);
                fillErrMap(allErrMsgMap, errList, boId);
            }
        }
    }

    /**
     * Queries files by boid with no attendance-status filter, with the authority check off, and
     * with the given history statuses. When isLoad is false it asks for a fixed property list.
     * When isLoad is true no property list is set, so the query service's default applies.
     */
    public List<DynamicObject> getNeedCheckBos(List<Long> boIds, Boolean isCurrentVersion, Boolean isLoad) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(boIds));
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBeCurrent(isCurrentVersion);
        //忽略权限判断
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        HashSet<String> set = Sets.newHashSet("-3", "0", "1");
        attFileQueryParam.setHisStatus(set);
        if (!isLoad) {
            attFileQueryParam.setProperties("id,boid,sourcevid,employee.id,bsed,bsled,number,startdate,enddate," +
                    "dependency.name,dependency.id,org.id,empposorgrel.id,empposorgrel.adminorg.id," +
                    "empposorgrel.job.id,empposorgrel.position.id,affiliateadminorg.id,empgroup.id," +
                    "workplace.id,ismanaged,atttag.id,employee");
        }
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 校验与同一个人的档案做互斥的校验
     *
     * @param orgId          新的考勤组织
     * @param attFileObjects 考勤档案
     * @param allErrMsgMap   报错信息
     */
    private void checkTouchBo(Long orgId, List<DynamicObject> attFileObjects, Map<Long, List<String>> allErrMsgMap) {
        // When several requested files belong to one employee, the later one wins here. Only that
        // boid is then checked against its neighbours, and messages go only to it.
        Map<Long, Long> employeeIdBoIdMap = attFileObjects.stream()
                .collect(Collectors.toMap(dy -> (WTCDynamicObjectUtils.getBaseDataId(dy, "employee")),
                        dy -> dy.getLong("boid"), (a, b) -> b));
        Set<Long> employeeIds = attFileObjects.stream()
                .map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryPamTwo = new AttFileQueryParam();
        attFileQueryPamTwo.setEmployeeSetIds(new HashSet<>(employeeIds));
        attFileQueryPamTwo.setAttStatus(null);
        attFileQueryPamTwo.setBeCurrent(Boolean.TRUE);
        //忽略权限判断
        attFileQueryPamTwo.setAuthCheck(Boolean.FALSE);
        attFileQueryPamTwo.setProperties("id,boid,employee.id,bsed,bsled,number,startdate,enddate,dependency.name,dependency.id,org.id,empposorgrel.id,empposorgrel.adminorg.id," +
                "empposorgrel.job.id,empposorgrel.position.id,affiliateadminorg.id,empgroup.id,workplace.id,ismanaged,atttag.id,employee");
        // Reads every current file of the affected employees, not just the requested ones, so the
        // files just before and just after each requested file can be found.
        List<DynamicObject> allAttFileObjects = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryPamTwo);
        //用工关系数据,用于校验相邻档案是否属于同一入职日期
        Map<Long, List<DynamicObject>> employmentMap = WTCEmployeeQuerySupport.queryEmploymentsMapByEmployeeBoIds(employeeIds, "id,employee.id,startdate,enddate,entrydate");
        Map<Long, List<DynamicObject>> employeeIdAttFileMap = allAttFileObjects.stream()
                .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")));
        for (Map.Entry<Long, List<DynamicObject>> entry : employeeIdAttFileMap.entrySet()) {
            Long employeeId = entry.getKey();
            List<DynamicObject> attFileByPersonIdList = entry.getValue();
            // Sorting by startdate makes positions i-1 and i hold files that are next to each
            // other in time, which is what the neighbour checks rely on.
            attFileByPersonIdList.sort(Comparator.comparing(d -> d.getDate("startdate")));
            Long boId = employeeIdBoIdMap.get(employeeId);
            int h = attFileByPersonIdList.size();
            List<String> preNextBoErrMsgList = new ArrayList<>();
            for (int i = 0; i < h; i++) {
                DynamicObject dynamicObject = attFileByPersonIdList.get(i);
                Long boIdFromDB = dynamicObject.getLong("boid");
                // Only the file whose boid was requested is examined. Its immediate predecessor
                // and successor are each compared against the new org.
                if (boIdFromDB.equals(boId)) {
                    Date fileStartDate = dynamicObject.getDate("startdate");
                    if (i - 1 >= 0) {
                        DynamicObject dy = attFileByPersonIdList.get(i - 1);
                        fillAttFileErrMsg(orgId, preNextBoErrMsgList, dy, employeeId, fileStartDate, employmentMap);
                    }
                    if (i + 1 <= h - 1) {
                        DynamicObject dy = attFileByPersonIdList.get(i + 1);
                        fillAttFileErrMsg(orgId, preNextBoErrMsgList, dy, employeeId, fileStartDate, employmentMap);
                    }
                }
            }
            // All neighbour messages for this employee are stored under the requested boid. A null
            // boid results when an employee's files appear here but not among the requested ones.
            if (!CollectionUtils.isEmpty(preNextBoErrMsgList)) {
                fillErrMap(allErrMsgMap, preNextBoErrMsgList, boId);
            }
        }

    }

    /**
     * For each schedule type under control strategy, it loads the plans visible to the new org and
     * the requested files' schedule rows of that type. A file fails when any of its plan ids is
     * not among the visible ones. The names of the failing schedule types are then combined into
     * one message per boid.
     */
    private void checkPlan(Long orgId, List<Long> boIds, Map<Long, List<String>> allErrMsgMap) {
        List<AttFileScheduleConfig> needCtrlStrategyScheduleEnumList = AttFileScheduleConfig.getAllCtrlStrategyScheduleEnum();
        if (CollectionUtils.isEmpty(needCtrlStrategyScheduleEnumList)) {
            return;
        }
        Map<String, Map<List<DynamicObject>, List<DynamicObject>>> attFileEntrySkipPairMap = new HashMap<>();
        Map<Long, List<String>> tempErrMsgMap = new HashMap<>();
        for (AttFileScheduleConfig attFileSchedule : needCtrlStrategyScheduleEnumList) {
            List<DynamicObject> planDys = getPlanDys(orgId, attFileSchedule);
            AttFileScheduleQueryParam scheduleQueryParam = new AttFileScheduleQueryParam();
            scheduleQueryParam.setFileBoIdSet(new HashSet<>(boIds));
            scheduleQueryParam.setLoad(Boolean.FALSE);
            String selects = "id,attfileid ," + attFileSchedule.getKey();
            scheduleQueryParam.setProperties(selects);
            List<DynamicObject> attFileScheduleDys = AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(attFileSchedule, scheduleQueryParam);
            // A type with no plans visible to the new org is skipped rather than reported, and so
            // is a type with no schedule rows for these files.
            if (CollectionUtils.isEmpty(planDys) || CollectionUtils.isEmpty(attFileScheduleDys)) {
                continue;
            }
            // Each value is a one-entry map from the plan list to the schedule rows of that type.
            // The schedule key names both the entry and the field that holds the plan id.
            Map<List<DynamicObject>, List<DynamicObject>> pair = new HashMap<>();
            pair.put(planDys, attFileScheduleDys);
            attFileEntrySkipPairMap.put(attFileSchedule.getKey(), pair);
        }
        collectCheckPlanMap(attFileEntrySkipPairMap, tempErrMsgMap);
        comBoxErrMsg(tempErrMsgMap, allErrMsgMap);
    }


    private void collectCheckPlanMap(Map<String, Map<List<DynamicObject>, List<DynamicObject>>> attFileEntrySkipPairMap, Map<Long, List<String>> tempErrMsgMap) {
        for (Map.Entry<String, Map<List<DynamicObject>, List<DynamicObject>>> skip : attFileEntrySkipPairMap.entrySet()) {
            String attFileEntrySkipPageKey = skip.getKey();
            Map<List<DynamicObject>, List<DynamicObject>> skipValue = skip.getValue();
            if (skipValue == null) {
                continue;
            }
            for (Map.Entry<List<DynamicObject>, List<DynamicObject>> skipEntry : skipValue.entrySet()) {
                List<DynamicObject> planDys = skipEntry.getKey();
                List<DynamicObject> attFileScheduleDys = skipEntry.getValue();
                Map<Long, List<DynamicObject>> personIdAttFileMap = attFileScheduleDys
                        .stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfileid")));
                // Plan ids the new org may use for this schedule type. The containsAll test below
                // passes only if every plan the file uses is in this set.
                Set<Long> planIdSets = planDys.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
                for (Map.Entry<Long, List<DynamicObject>> entry : personIdAttFileMap.entrySet()) {
                    Long boId = entry.getKey();
                    List<String> errMsgList = new ArrayList<>();
                    List<DynamicObject> dyDataList = entry.getValue();
                    // The schedule key doubles as the field name of the plan reference on the
                    // schedule row, so the file's plan ids are read through it.
                    Set<Long> attFileScheduleIdSets = dyDataList.stream().map(d -> d.getLong(attFileEntrySkipPageKey)).collect(Collectors.toSet());
                    // With visible plans {1, 2} and file plans {2, 3}, plan 3 is missing. The
                    // schedule type's name is then recorded for this boid.
                    if (!planIdSets.containsAll(attFileScheduleIdSets)) {
                        //档案下的方案需全部适用于新组织
                        AttFileScheduleConfig attFileScheduleConfig = AttFileScheduleConfig.getAttFileScheduleEnumByKey(attFileEntrySkipPageKey);
                        if (null != attFileScheduleConfig) {
                            errMsgList.add(attFileScheduleConfig.getScheduleName());
                            fillErrMap(tempErrMsgMap, errMsgList, boId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the conflict message from each boid's schedule-type names, joined with the
     * language-specific caesura symbol. Boids whose name list is empty are skipped.
     */
    private void comBoxErrMsg(Map<Long, List<String>> tempErrMsgMap, Map<Long, List<String>> allErrMsgMap) {
        for (Map.Entry<Long, List<String>> entry : tempErrMsgMap.entrySet()) {
            List<String> errByBoIdLists = new ArrayList<>(10);
            Long boId = entry.getKey();
            List<String> errLists = entry.getValue();
            if (CollectionUtils.isEmpty(errLists)) {
                continue;
            }
            String caesuraSymbol = WTCSymbolMultiLanguageUtil.getCaesuraSymbol();
            String fillMsg = String.join(caesuraSymbol, errLists);
            String err = ResManager.loadKDString("选择的考勤管理组织与当前档案下的%s存在管控冲突，无法调整。请选择可同时适用于两个考勤组织的方案，然后重试。", "AttFileCheckService_12", "wtc-wtp-business", fillMsg);
            errByBoIdLists.add(err);
            fillErrMap(allErrMsgMap, errByBoIdLists, boId);
        }
    }

    /**
     * A neighbour with the same org as the target org produces a message that names the
     * neighbour's file number. It is exempted only when the employment versions at the two file
     * starts both exist and have different entry dates. For example, a neighbour from an earlier
     * hire with entry day 1, next to a file under entry day 200, is allowed.
     */
    private void fillAttFileErrMsg(Long orgId, List<String> preNextBoErrMsgList, DynamicObject dy, Long employeeId, Date fileStartDate, Map<Long, List<DynamicObject>> employmentMap) {
        if (dy != null) {
            Long preBoOrgId = dy.getLong("org.id");
            if (orgId.equals(preBoOrgId)) {
                Date currStartdate = dy.getDate("startdate");
                List<DynamicObject> employmentDys = employmentMap.get(employeeId);
                if (WTCCollections.isNotEmpty(employmentDys)) {
                    DynamicObject employmentDy = WTCTimeLineService.getInstance().getVersionDy(fileStartDate, employmentDys);
                    DynamicObject currEmploymentDy = WTCTimeLineService.getInstance().getVersionDy(currStartdate, employmentDys);
                    // When no employment data exists, or either version lookup returns null, there
                    // is no exemption and the message is still added.
                    if (employmentDy != null && currEmploymentDy != null && !WTCDateUtils.isSameDate(employmentDy.getDate("entrydate"), currEmploymentDy.getDate("entrydate"))) {
                        return;
                    }
                }
                String affFileNumber = dy.getString("number");
                String affFileNumberMsg = ResManager.loadKDString("所选考勤管理组织与人员的另一份考勤档案%s相同，请修改。", "AttFileCheckService_11", "wtc-wtp-business", affFileNumber);
                preNextBoErrMsgList.add(affFileNumberMsg);
            }
        }
    }

    /**
     * Empty lists are ignored. The first list for a boid is stored as it is, by reference, and
     * later lists are appended into it. The list a caller passes first therefore becomes the
     * stored list.
     */
    private void fillErrMap(Map<Long, List<String>> allErrMsgMap, List<String> errMsgList, Long boId) {
        if (!CollectionUtils.isEmpty(errMsgList)) {
            List<String> strings = allErrMsgMap.get(boId);
            if (null != strings) {
                strings.addAll(errMsgList);
            } else {
                allErrMsgMap.put(boId, errMsgList);
            }
        }
    }

    /**
     * Uses the platform base-data filter for the plan entity and org to load plan names and ids. A
     * null filter gives an empty list, which makes checkPlan skip that schedule type.
     */
    private List<DynamicObject> getPlanDys(Long orgId, AttFileScheduleConfig attFileSchedule) {
        String selects = "name,id ";
        String planKey = attFileSchedule.getPlanKey();
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(planKey, orgId);
        if (baseDataFilter != null) {
            QFilter[] checkQFilters = new QFilter[]{baseDataFilter};
            DynamicObject[] dys = new HRBaseServiceHelper(planKey).queryOriginalArray(selects, checkQFilters);
            return Arrays.stream(dys).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Maps single-bill keys to translated display names. The batch keys and every unknown key give
     * "", which is why checkBill renames the batch keys before calling collectErrMap.
     */
    private String getBillNameByBIllTye(String billType) {
        String billName;
        switch (billType) {
            case "signCardData":
                billName = ResManager.loadKDString("原始卡", "AttFileServiceImpl_7", "wtc-wtp-business");
                break;
            case "tpBillData":
                billName = ResManager.loadKDString("出差单", "AttFileServiceImpl_3", "wtc-wtp-business");
                break;
            case "vaBillData":
                billName = ResManager.loadKDString("休假单", "AttFileServiceImpl_5", "wtc-wtp-business");
                break;
            case "otBillData":
                billName = ResManager.loadKDString("加班单", "AttFileServiceImpl_4", "wtc-wtp-business");
                break;
            case "supBillData":
                billName = ResManager.loadKDString("补签单", "AttFileServiceImpl_6", "wtc-wtp-business");
                break;
            case "swsBillData":
                billName = ResManager.loadKDString("调班单", "AttFileServiceImpl_10", "wtc-wtp-business");
                break;
            default:
                billName = "";
        }
        return billName;
    }

    /**
     * 获取人员对应档案
     *
     * @param employeeIdSet 人员集合
     */
    public Map<Long, List<DynamicObject>> getEmployeeFileMap(Set<Long> employeeIdSet) {
        // Current files of the given employees, read with the authority check off and grouped by
        // employee.id. The property list includes atttag.attendstatus and usablestatus.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmployeeSetIds(employeeIdSet);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties("id,boid,name,number,startdate,employee.id,atttag.id, atttag.attendstatus, usablestatus");
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return files.stream().collect(Collectors.groupingBy(
                fileDy -> fileDy.getLong("employee.id")));
    }

    /**
     * 获取人员最新档案bo和人员id的映射关系
     */
    public Map<Long, Long> geFileBoToEmployeeMap(Set<Long> employeeIdSet) {
        // Maps the boid of each employee's latest file to that employee. Sorting by startdate
        // ascending and then reversing puts the latest file at index 0. For example, starts on day
        // 5 and day 30 keep the day-30 boid. An empty set returns an empty map without querying.
        Map<Long, Long> synFileBoIdMap = Maps.newHashMapWithExpectedSize(employeeIdSet.size());
        if (WTCCollections.isNotEmpty(employeeIdSet)) {
            Map<Long, List<DynamicObject>> employeeFileMap = AttFileCheckService.getInstance()
                    .getEmployeeFileMap(employeeIdSet);
            for (Map.Entry<Long, List<DynamicObject>> entries : employeeFileMap.entrySet()) {
                List<DynamicObject> value = entries.getValue();
                value.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
                Collections.reverse(value);
                WTCCollectionIndexUtil.getEleFromList(value, 0).ifPresent(ele -> {
                    Long boId = synFileBoIdMap.put(ele.getLong("boid"), entries.getKey());
                });
            }
        }
        return synFileBoIdMap;
    }

    /**
     * Queries only the bill types whose validate-step ids are among the enabled steps, limited to
     * the date range and using the given authority flag. The LinkedHashMap keeps insertion order:
     * signCard, ot, batchOt, va, batchVa, tp, batchTp, sup. It returns empty when boIds are empty
     * or when no steps are enabled.
     */
    public Map<String, List<DynamicObject>> getStopAttCheckDataMap(List<Long> boIds, boolean isCheckAuth, Date startDate, Date endDate) {
        Map<String, List<DynamicObject>> billDataMap = new LinkedHashMap<>(10);
        if (WTCCollections.isEmpty(boIds)) {
            return billDataMap;
        }
        Set<Long> attFileBoIdSet = new HashSet<>(boIds);
        // 取业务单据停考校验方案
        AttFileStopAttOpValidatorService validatorService = new AttFileStopAttOpValidatorService();
        List<DynamicObject> allEnableBillValidateStep = validatorService.getAllBillValidateStep();
        Set<Long> billValidateStepSet = allEnableBillValidateStep.stream().map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());
        if (WTCCollections.isEmpty(billValidateStepSet)) {
            return billDataMap;
        }
        // 原始卡
        if (billValidateStepSet.contains(ValidateConst.SIGNCARD_BILL_VALIDATESTEP_ID)) {
            String selectProperties = "id,attfilebo,status,source,remark,modifytype";
            BillQueryParam signCardBillQueryParam = new BillQueryParam();
            signCardBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            signCardBillQueryParam.setProperties(selectProperties);
            signCardBillQueryParam.setCheckAuth(isCheckAuth);
            signCardBillQueryParam.setStartDate(startDate);
            signCardBillQueryParam.setEndDate(endDate);
            List<DynamicObject> scBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signCardBillQueryParam, AttFileStopAttBillQueryEnum.SIGNCARD);
            if (WTCCollections.isNotEmpty(scBillData)) {
                billDataMap.put("signCardData", scBillData);
            }
        }
        // 变更状态
        Map<Boolean, Set<String>> billChangeStatusMap = Maps.newHashMapWithExpectedSize(2);
        // The same change-status map, with TRUE mapped to the auditing statuses and FALSE mapped
        // to the in-way statuses, is given to every bill query below except the sign-card query.
        billChangeStatusMap.put(Boolean.TRUE, new HashSet<>(WTCBillConstans.AUDITING_STATUS));
        billChangeStatusMap.put(Boolean.FALSE, new HashSet<>(WTCBillConstans.AUDIT_IN_WAY_STATUS));
        // 加班单
        if (billValidateStepSet.contains(ValidateConst.OT_BILL_VALIDATESTEP_ID)) {
            OtBillQueryParam otBillQueryParam = new OtBillQueryParam();
            otBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            otBillQueryParam.setStartDate(startDate);
            otBillQueryParam.setEndDate(endDate);
            otBillQueryParam.setCheckAuth(isCheckAuth);
            otBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            otBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
            List<DynamicObject> otBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(otBillQueryParam, AttFileStopAttBillQueryEnum.OT);
            if (WTCCollections.isNotEmpty(otBillData)) {
                billDataMap.put("otBillData", otBillData);
            }
            OtBatchBillQueryParam batchOtBillQueryParam = new OtBatchBillQueryParam();
            OtBillQueryParam batchOtSingleQueryParam = new OtBillQueryParam();
            batchOtSingleQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            batchOtSingleQueryParam.setStartDate(startDate);
            batchOtSingleQueryParam.setEndDate(endDate);
            batchOtSingleQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            batchOtBillQueryParam.setSingleQueryParam(batchOtSingleQueryParam);
            batchOtBillQueryParam.setCheckAuth(isCheckAuth);
            List<DynamicObject> batchOtBillData = AttFileServiceImpl.getInstance().queryBatchOtBillData(batchOtBillQueryParam);
            if (WTCCollections.isNotEmpty(batchOtBillData)) {
                billDataMap.put("batchOtBillData", batchOtBillData);
            }
        }
        // 休假单
        if (billValidateStepSet.contains(ValidateConst.VA_BILL_VALIDATESTEP_ID)) {
            VaBillQueryParam vaBillQueryParam = new VaBillQueryParam();
            vaBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
            vaBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            vaBillQueryParam.setStartDate(startDate);
            vaBillQueryParam.setEndDate(endDate);
            vaBillQueryParam.setCheckAuth(isCheckAuth);
            vaBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            List<DynamicObject> vaBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBillQueryParam, AttFileStopAttBillQueryEnum.VA);
            if (WTCCollections.isNotEmpty(vaBillData)) {
                billDataMap.put("vaBillData", vaBillData);
            }
            VaBillQueryParam vaBillQueryParam1 = new VaBillQueryParam();
            vaBillQueryParam1.setAttFileBoIdSet(attFileBoIdSet);
            vaBillQueryParam1.setStartDate(startDate);
            vaBillQueryParam1.setEndDate(endDate);
            vaBillQueryParam1.setBillChangeStatusMap(billChangeStatusMap);
            VaBatchBillQueryParam vaBatchBillQueryParam = new VaBatchBillQueryParam();
            vaBatchBillQueryParam.setSingleQueryParam(vaBillQueryParam1);
            vaBatchBillQueryParam.setCheckAuth(isCheckAuth);
            // For batch leave, the boid set goes on the batch parameter as well as the single
            // parameter, whereas the batch trip and batch overtime queries set it only on the
            // single parameter.
            vaBatchBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            List<DynamicObject> batchVaBillDataList = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBatchBillQueryParam, AttFileStopAttBillQueryEnum.BATCH_VA);
            if (WTCCollections.isNotEmpty(batchVaBillDataList)) {
                billDataMap.put("batchVaBillData", batchVaBillDataList);
            }
        }
        // 出差单
        if (billValidateStepSet.contains(ValidateConst.TP_BILL_VALIDATESTEP_ID)) {
            BusitripBillQueryParam tpQueryParam = new BusitripBillQueryParam();
            tpQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            tpQueryParam.setStartDate(startDate);
            tpQueryParam.setEndDate(endDate);
            tpQueryParam.setCheckAuth(isCheckAuth);
            tpQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            tpQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
            List<DynamicObject> tpBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(tpQueryParam, AttFileStopAttBillQueryEnum.TP);
            if (WTCCollections.isNotEmpty(tpBillData)) {
                billDataMap.put("tpBillData", tpBillData);
            }
            BusiTripBatchBillQueryParam batchTpBillQueryParam = new BusiTripBatchBillQueryParam();
            BusitripBillQueryParam busiBillQueryParam = new BusitripBillQueryParam();
            busiBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            busiBillQueryParam.setStartDate(startDate);
            busiBillQueryParam.setEndDate(endDate);
            busiBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            batchTpBillQueryParam.setSingleQueryParam(busiBillQueryParam);
            batchTpBillQueryParam.setCheckAuth(isCheckAuth);
            List<DynamicObject> batchTpBillData = AttFileServiceImpl.getInstance().queryBatchTpBillData(batchTpBillQueryParam);
            if (WTCCollections.isNotEmpty(batchTpBillData)) {
                billDataMap.put("batchTpBillData", batchTpBillData);
            }
        }
        // 补签单
        if (billValidateStepSet.contains(ValidateConst.SUP_BILL_VALIDATESTEP_ID)) {
            SupSignBillQueryParam signBillQueryParam = new SupSignBillQueryParam();
            signBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
            signBillQueryParam.setStartDate(startDate);
            signBillQueryParam.setEndDate(endDate);
            signBillQueryParam.setCheckAuth(isCheckAuth);
            signBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            List<DynamicObject> signCardData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signBillQueryParam, AttFileStopAttBillQueryEnum.AD);
            if (WTCCollections.isNotEmpty(signCardData)) {
                billDataMap.put("supBillData", signCardData);
            }
        }
        return billDataMap;
    }

    /**
     * Every file contributes one date range, from its bsed to the history max end date. All bill
     * types are then queried against those ranges and grouped into a map of file boid to bill-type
     * key to records. Empty attFiles return an empty map before any query runs.
     */
    public Map<Long, Map<String, List<DynamicObject>>> getAttFileBusinessData(List<DynamicObject> attFiles, boolean isCheckAuth) {
        List<BillQueryParam.BillQueryDateRangeParam> billQueryDateRangeParamList = Lists.newArrayListWithExpectedSize(attFiles.size());
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (DynamicObject attFile : attFiles) {
            Date bsed = attFile.getDate("bsed");
            Long boId = attFile.getLong("boid");
            billQueryDateRangeParamList.add(new BillQueryParam.BillQueryDateRangeParam(boId, bsed, maxEndDate));
        }
        Map<Long, Map<String, List<DynamicObject>>> billDataMap = Maps.newHashMapWithExpectedSize(attFiles.size());
        if (WTCCollections.isEmpty(billQueryDateRangeParamList)) {
            return billDataMap;
        }
        // 原始卡
        BillQueryParam signCardBillQueryParam = new BillQueryParam();
        String selectProperties = "id,attfilebo,status,source,remark,modifytype";
        signCardBillQueryParam.setProperties("id,attfilebo,status,source,remark,modifytype");
        signCardBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        signCardBillQueryParam.setCheckAuth(isCheckAuth);
        List<DynamicObject> scBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signCardBillQueryParam, AttFileStopAttBillQueryEnum.SIGNCARD);
        if (WTCCollections.isNotEmpty(scBillData)) {
            // Sign cards are grouped by attfilebo. The other bill types are grouped by attfile,
            // or, for batch bills, by the attfile of each entry row.
            groupBusinessData(scBillData, "signCardData", billDataMap, "attfilebo");
        }
        Map<Boolean, Set<String>> billChangeStatusMap = Maps.newHashMapWithExpectedSize(2);
        billChangeStatusMap.put(Boolean.TRUE, new HashSet<>(WTCBillConstans.AUDITING_STATUS));
        billChangeStatusMap.put(Boolean.FALSE, new HashSet<>(WTCBillConstans.AUDIT_IN_WAY_STATUS));
        String properties = "id,attfile,billno";
        // 加班单
        OtBillQueryParam otBillQueryParam = new OtBillQueryParam();
        otBillQueryParam.setProperties("id,attfile,billno");
        otBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        otBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
        otBillQueryParam.setCheckAuth(isCheckAuth);
        List<DynamicObject> otBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(otBillQueryParam, AttFileStopAttBillQueryEnum.OT);
        if (WTCCollections.isNotEmpty(otBillData)) {
            groupBusinessData(otBillData, "otBillData", billDataMap, "attfile");
        }
        // 休假单
        VaBillQueryParam vaBillQueryParam = new VaBillQueryParam();
        vaBillQueryParam.setProperties("id,attfile,billno");
        vaBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        vaBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
        vaBillQueryParam.setCheckAuth(isCheckAuth);
        vaBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        List<DynamicObject> vaBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBillQueryParam, AttFileStopAttBillQueryEnum.VA);
        if (WTCCollections.isNotEmpty(vaBillData)) {
            groupBusinessData(vaBillData, "vaBillData", billDataMap, "attfile");
        }
        // 出差单
        BusitripBillQueryParam tpQueryParam = new BusitripBillQueryParam();
        tpQueryParam.setProperties("id,attfile,billno");
        tpQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        tpQueryParam.setBillChangeStatusMap(billChangeStatusMap);
        tpQueryParam.setCheckAuth(isCheckAuth);
        List<DynamicObject> tpBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(tpQueryParam, AttFileStopAttBillQueryEnum.TP);
        if (WTCCollections.isNotEmpty(tpBillData)) {
            groupBusinessData(tpBillData, "tpBillData", billDataMap, "attfile");
        }
        // 补签单
        SupSignBillQueryParam signBillQueryParam = new SupSignBillQueryParam();
        signBillQueryParam.setProperties("id,attfile,billno");
        signBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        signBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
        signBillQueryParam.setCheckAuth(isCheckAuth);
        List<DynamicObject> signCardData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signBillQueryParam, AttFileStopAttBillQueryEnum.AD);
        if (WTCCollections.isNotEmpty(signCardData)) {
            groupBusinessData(signCardData, "supBillData", billDataMap, "attfile");
        }
        BusitripBillQueryParam tpBillQueryParam1 = new BusitripBillQueryParam();
        tpBillQueryParam1.setProperties("id,attfile,billno");
        tpBillQueryParam1.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        tpBillQueryParam1.setBillChangeStatusMap(billChangeStatusMap);
        tpBillQueryParam1.setCheckAuth(isCheckAuth);
        BusiTripBatchBillQueryParam tpBatchBillQueryParam = new BusiTripBatchBillQueryParam();
        tpBatchBillQueryParam.setCheckAuth(isCheckAuth);
        tpBatchBillQueryParam.setSingleQueryParam(tpBillQueryParam1);
        // Batch headers are read with id, billno and billstatus. The file link comes from their
        // entryentity rows, which groupBusinessData unrolls.
        tpBatchBillQueryParam.setProperties("id,billno,billstatus");
        tpBatchBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        List<DynamicObject> batchTpBillDataList = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(tpBatchBillQueryParam, AttFileStopAttBillQueryEnum.BATCH_TP);
        if (WTCCollections.isNotEmpty(batchTpBillDataList)) {
            groupBusinessData(batchTpBillDataList, "batchTpBillData", billDataMap, "attfile");
        }
        VaBillQueryParam vaBillQueryParam1 = new VaBillQueryParam();
        vaBillQueryParam1.setProperties("id,attfile,billno");
        vaBillQueryParam1.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        vaBillQueryParam1.setBillChangeStatusMap(billChangeStatusMap);
        vaBillQueryParam1.setCheckAuth(isCheckAuth);
        VaBatchBillQueryParam vaBatchBillQueryParam = new VaBatchBillQueryParam();
        vaBatchBillQueryParam.setCheckAuth(isCheckAuth);
        vaBatchBillQueryParam.setSingleQueryParam(vaBillQueryParam1);
        vaBatchBillQueryParam.setProperties("id,billno,billstatus");
        vaBatchBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        List<DynamicObject> batchVaBillDataList = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBatchBillQueryParam, AttFileStopAttBillQueryEnum.BATCH_VA);
        if (WTCCollections.isNotEmpty(batchVaBillDataList)) {
            groupBusinessData(batchVaBillDataList, "batchVaBillData", billDataMap, "attfile");
        }
        OtBatchBillQueryParam batchOtBillQueryParam = new OtBatchBillQueryParam();
        OtBillQueryParam batchOtSingleQueryParam = new OtBillQueryParam();
        batchOtSingleQueryParam.setProperties("id,attfile,billno");
        batchOtSingleQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        batchOtSingleQueryParam.setBillChangeStatusMap(billChangeStatusMap);
        batchOtSingleQueryParam.setCheckAuth(isCheckAuth);
        batchOtBillQueryParam.setCheckAuth(isCheckAuth);
        batchOtBillQueryParam.setSingleQueryParam(batchOtSingleQueryParam);
        batchOtBillQueryParam.setProperties("id,billno,billstatus");
        batchOtBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
        List<DynamicObject> batchOtBillDataList = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(batchOtBillQueryParam, AttFileStopAttBillQueryEnum.BATCH_OT);
        if (WTCCollections.isNotEmpty(batchOtBillDataList)) {
            groupBusinessData(batchOtBillDataList, "batchOtBillData", billDataMap, "attfile");
        }
        return billDataMap;
    }

    /**
     * Same ranges and grouping as getAttFileBusinessData, but only the businessType given is
     * queried. overtime, trip and leave each also bring in their batch bills under a separate
     * batch key. An unknown type returns an empty map.
     */
    public Map<Long, Map<String, List<DynamicObject>>> queryBillData(List<DynamicObject> attFiles, String businessType, boolean isCheckAuth) {
        List<BillQueryParam.BillQueryDateRangeParam> billQueryDateRangeParamList = Lists.newArrayListWithExpectedSize(attFiles.size());
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (DynamicObject attFile : attFiles) {
            Date bsed = attFile.getDate("bsed");
            Long boId = attFile.getLong("boid");
            billQueryDateRangeParamList.add(new BillQueryParam.BillQueryDateRangeParam(boId, bsed, maxEndDate));
        }
        Map<Long, Map<String, List<DynamicObject>>> billDataMap = Maps.newHashMapWithExpectedSize(attFiles.size());
        if (WTCCollections.isEmpty(billQueryDateRangeParamList)) {
            return billDataMap;
        }
        String properties = "id,attfile,billno";
        // 变更状态
        Map<Boolean, Set<String>> billChangeStatusMap = Maps.newHashMapWithExpectedSize(2);
        billChangeStatusMap.put(Boolean.TRUE, new HashSet<>(WTCBillConstans.AUDITING_STATUS));
        billChangeStatusMap.put(Boolean.FALSE, new HashSet<>(WTCBillConstans.AUDIT_IN_WAY_STATUS));
        // 原始卡
        if (StringUtils.equals(businessType, "signCardData")) {
            BillQueryParam signCardBillQueryParam = new BillQueryParam();
            String selectProperties = "id,attfilebo,status,source,remark,modifytype";
            signCardBillQueryParam.setProperties(selectProperties);
            signCardBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            signCardBillQueryParam.setCheckAuth(isCheckAuth);
            List<DynamicObject> scBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signCardBillQueryParam, AttFileStopAttBillQueryEnum.SIGNCARD);
            // The result is passed on without a check for emptiness, because groupBusinessData
            // returns at once on empty input.
            groupBusinessData(scBillData, "signCardData", billDataMap, "attfilebo");
        } else if (StringUtils.equals(businessType, "otBillData")) //加班单
        {
            OtBillQueryParam otBillQueryParam = new OtBillQueryParam();
            otBillQueryParam.setProperties(properties);
            otBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            otBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            otBillQueryParam.setCheckAuth(isCheckAuth);
            List<DynamicObject> otBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(otBillQueryParam, AttFileStopAttBillQueryEnum.OT);
            groupBusinessData(otBillData, "otBillData", billDataMap, "attfile");
            OtBillQueryParam batchOtSingleQueryParam = new OtBillQueryParam();
            batchOtSingleQueryParam.setProperties(properties);
            batchOtSingleQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            batchOtSingleQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            batchOtSingleQueryParam.setCheckAuth(isCheckAuth);
            OtBatchBillQueryParam batchOtBillQueryParam = new OtBatchBillQueryParam();
            batchOtBillQueryParam.setCheckAuth(isCheckAuth);
            batchOtBillQueryParam.setSingleQueryParam(batchOtSingleQueryParam);
            batchOtBillQueryParam.setProperties("id,billno,billstatus");
            batchOtBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            List<DynamicObject> batchOtBillDataList = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(batchOtBillQueryParam, AttFileStopAttBillQueryEnum.BATCH_OT);
            groupBusinessData(batchOtBillDataList, "batchOtBillData", billDataMap, "attfile");
        } else if (StringUtils.equals(businessType, "tpBillData")) //出差单
        {
            BusitripBillQueryParam tpQueryParam = new BusitripBillQueryParam();
            tpQueryParam.setProperties(properties);
            tpQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            tpQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            tpQueryParam.setCheckAuth(isCheckAuth);
            List<DynamicObject> tpBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(tpQueryParam, AttFileStopAttBillQueryEnum.TP);
            groupBusinessData(tpBillData, "tpBillData", billDataMap, "attfile");
            BusitripBillQueryParam tpBillQueryParam2 = new BusitripBillQueryParam();
            tpBillQueryParam2.setProperties(properties);
            tpBillQueryParam2.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            tpBillQueryParam2.setBillChangeStatusMap(billChangeStatusMap);
            tpBillQueryParam2.setCheckAuth(isCheckAuth);
            BusiTripBatchBillQueryParam tpBatchQueryParam = new BusiTripBatchBillQueryParam();
            tpBatchQueryParam.setCheckAuth(isCheckAuth);
            tpBatchQueryParam.setSingleQueryParam(tpBillQueryParam2);
            tpBatchQueryParam.setProperties("id,billno,billstatus");
            tpBatchQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            List<DynamicObject> batchTpBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(tpBatchQueryParam, AttFileStopAttBillQueryEnum.BATCH_TP);
            groupBusinessData(batchTpBillData, "batchTpBillData", billDataMap, "attfile");
        } else if (StringUtils.equals(businessType, "vaBillData")) //休假单
        {
            VaBillQueryParam vaBillQueryParam = new VaBillQueryParam();
            vaBillQueryParam.setProperties(properties);
            vaBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            vaBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            vaBillQueryParam.setCheckAuth(isCheckAuth);
            vaBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
            List<DynamicObject> vaBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBillQueryParam, AttFileStopAttBillQueryEnum.VA);
            groupBusinessData(vaBillData, "vaBillData", billDataMap, "attfile");
            VaBillQueryParam vaBillQueryParam1 = new VaBillQueryParam();
            vaBillQueryParam1.setProperties(properties);
            vaBillQueryParam1.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            vaBillQueryParam1.setBillChangeStatusMap(billChangeStatusMap);
            vaBillQueryParam1.setCheckAuth(isCheckAuth);
            VaBatchBillQueryParam vaBatchBillQueryParam = new VaBatchBillQueryParam();
            vaBatchBillQueryParam.setCheckAuth(isCheckAuth);
            vaBatchBillQueryParam.setSingleQueryParam(vaBillQueryParam1);
            vaBatchBillQueryParam.setProperties("id,billno,billstatus");
            vaBatchBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            List<DynamicObject> batchVaBillDataList = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBatchBillQueryParam, AttFileStopAttBillQueryEnum.BATCH_VA);
            groupBusinessData(batchVaBillDataList, "batchVaBillData", billDataMap, "attfile");
        } else if (StringUtils.equals(businessType, "supBillData")) //补签单
        {
            SupSignBillQueryParam signBillQueryParam = new SupSignBillQueryParam();
            signBillQueryParam.setProperties(properties);
            signBillQueryParam.setBillQueryDateRangeParamList(billQueryDateRangeParamList);
            signBillQueryParam.setBillChangeStatusMap(billChangeStatusMap);
            signBillQueryParam.setCheckAuth(isCheckAuth);
            List<DynamicObject> signCardData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signBillQueryParam, AttFileStopAttBillQueryEnum.AD);
            groupBusinessData(signCardData, "supBillData", billDataMap, "attfile");
        }
        return billDataMap;
    }

    /**
     * 业务单据按考勤档案分类
     *
     * @param businessData   需要分类业务单据
     * @param businessType   业务单据类型
     * @param billDataMap    分类结果，key：考勤档案boId；value：按单据类型划分结果，key：单据类型；value：单据结果
     * @param attFileBoKey   考勤档案boId的key
     */
    private void groupBusinessData(List<DynamicObject> businessData, String businessType, Map<Long,
            Map<String, List<DynamicObject>>> billDataMap, String attFileBoKey) {
        // Adds records into billDataMap as file boid, then type key, then a list of records,
        // creating inner maps and lists on first use. Empty input does nothing.
        if (WTCCollections.isEmpty(businessData)) {
            return;
        }
        if (null == billDataMap) {
            billDataMap = Maps.newHashMapWithExpectedSize(10);
        }
        // 批量休假单（子表）、批量加班单（子表）、批量出差单（子表）
        if (businessType.equals("batchVaBillData") ||
                businessType.equals("batchOtBillData") ||
                businessType.equals("batchTpBillData")) {
            // key是考勤档案boId，value是分录关联该考勤档案的单据头
            Map<Long, Set<DynamicObject>> batchVaBillDataMap = Maps.newHashMapWithExpectedSize(businessData.size());
            // A batch header goes under the boid of each of its entry rows. The per-boid set keeps
            // a header whose several rows name the same file from being added twice. A header with
            // rows for files 4 and 9 is listed under both.
            for (DynamicObject data : businessData) {
                // 批量关联多个考勤档案的
                DynamicObjectCollection entryColl = data.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryData : entryColl) {
                    long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(entryData, attFileBoKey);
                    Set<DynamicObject> attFileSet = batchVaBillDataMap.computeIfAbsent(attFileBoId,
                            k -> Sets.newHashSetWithExpectedSize(10));
                    attFileSet.add(data);
                }
            }
            for (Map.Entry<Long, Set<DynamicObject>> entry : batchVaBillDataMap.entrySet()) {
                Map<String, List<DynamicObject>> businessTypeMap = billDataMap.computeIfAbsent(entry.getKey(),
                        k -> Maps.newHashMapWithExpectedSize(10));
                List<DynamicObject> businessDataOfTypeList = businessTypeMap.computeIfAbsent(businessType,
                        k -> Lists.newArrayListWithExpectedSize(10));
                businessDataOfTypeList.addAll(entry.getValue());
            }
        } else {
            // 关联考勤档案的单据
            for (DynamicObject data : businessData) {
                // Each single bill goes under the boid read through attFileBoKey. Records without
                // a file link collect under whatever id getBaseDataId returns for them.
                Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(data, attFileBoKey);
                Map<String, List<DynamicObject>> businessTypeMap = billDataMap.computeIfAbsent(attFileBoId,
                        k -> Maps.newHashMapWithExpectedSize(10));
                List<DynamicObject> businessDataOfTypeList = businessTypeMap.computeIfAbsent(businessType,
                        k -> Lists.newArrayListWithExpectedSize(10));
                businessDataOfTypeList.add(data);
            }
        }
    }


    /**
     * 校验新增档案开始日期与人员已有档案的关系
     */
    private static String checkAttFileStatusPrdStop(DynamicObject personExistFileDy, DynamicObject attFileDy) {
        // Returns null when the person has no existing file. Otherwise the result depends on
        // whether the latest existing file's tag status is stopped.
        if (null == personExistFileDy) {
            return null;
        }
        Date startDate = attFileDy.getDate("startdate");
        if (AttStatusEnum.ATT_STOP.getCode().equals(
                personExistFileDy.getString("atttag.attendstatus")
        )) {
            Date endDate = personExistFileDy.getDate("enddate");
            // When the existing file is stopped, the new start must be strictly after its enddate.
            // With an end on day 30, a start on day 30 is rejected and a start on day 31 passes.
            if (endDate.getTime() >= startDate.getTime()) {
                String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
                return ResManager.loadKDString("档案开始日期只能晚于{0}。", "AttFileCheckService_2", "wtc-wtp-business", endDateStr);
            }
        } else {
            // When the existing file is not stopped, a new file in the same org is rejected
            // outright. In a different org, the new start must be strictly after the existing
            // file's startdate.
            if (attFileDy.getLong("org.id") == personExistFileDy.getLong("org.id")) {
                return ResManager.loadKDString("该考勤管理组织已存在此人员考勤档案。", "AttFileCheckService_1", "wtc-wtp-business");
            }
            Date effectDate = personExistFileDy.getDate("startdate");
            String effectDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(effectDate);
            if (!startDate.after(effectDate)) {
                return ResManager.loadKDString("档案开始日期只能晚于{0}。", "AttFileCheckService_2", "wtc-wtp-business", effectDateStr);
            }
        }
        return null;
    }
}
