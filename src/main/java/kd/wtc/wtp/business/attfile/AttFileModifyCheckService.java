/*
 * Validates a batch of edited attendance files before they are saved and returns the error
 * messages for each row, keyed by the row's index in the input list. checkModifyFile first loads,
 * in bulk, the data every row needs: assignments, position relations, stop-attendance files, files
 * the user may access, lock-state records and the global attendance record parameter. It then
 * checks the rows one by one. Afterwards it runs two validator services that share a single
 * parameter map. Rows that fail the primary-assignment or position-relation checks go into an
 * exclusion set so the later validation can skip them. Rows set to stop attendance also trigger a
 * period lookup and a stop-attendance validation.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attfile.dto.CheckModifyAttFileParam;
import kd.wtc.wtp.business.attfile.validator.AttFileModifyValidatorService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.validator.AttFileStopAttOpValidatorService;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 修改考勤档案检验服务
 */
public class AttFileModifyCheckService {

    /**
     * Returns the instance managed by the application context rather than a new object.
     */
    public static AttFileModifyCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileModifyCheckService.class);
    }

    /**
     * Reads the base-data id of the file's empposorgrel reference. This id is the key used for the
     * position-relation map.
     */
    private long getEmpPosOrgRelId(DynamicObject fileDy) {
        return WTCDynamicObjectUtils.getBaseDataId(fileDy, "empposorgrel");
    }

    /**
     *
     * @param affiliateAdminOrgId 所在行政组织
     * @param bsedDate 生效日期
     * @return 错误消息
     */
    private String checkOrgStartDate(Long affiliateAdminOrgId, Date bsedDate) {
        // A missing org or date skips the check. The empty string means no error, and callers test
        // it with isNotEmpty.
        if (null == affiliateAdminOrgId || null == bsedDate) {
            return "";
        }
        // Loads every version of this one admin org from the effective date up to the maximum end
        // date, so the map holds at most this single key.
        Map<Long, List<Map<String, Object>>> orgMap = WTCOrgQuerySupport.getInstance().queryAdminOrgVersionByTimePeriodToMap(bsedDate, WTCHisServiceHelper.getMaxEndDate(), Collections.singletonList(affiliateAdminOrgId));
        // No version in the window counts as the org not existing at that date.
        if (HRMapUtils.isEmpty(orgMap)) {
            return AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
        }
        List<Map<String, Object>> orgVersionList = orgMap.get(affiliateAdminOrgId);
        if (HRCollUtil.isEmpty(orgVersionList)) {
            return AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
        }

        // Sorts the list in place by version start so that element 0 is the earliest version in
        // the window.
        orgVersionList.sort(Comparator.comparing(map -> (Date) map.get("bsed")));
        Date orgDate = (Date) orgVersionList.get(0).get("bsed");
        String bsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsedDate);
        String orgDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(orgDate);
        // Errors only when the file's effective date is strictly before the earliest version
        // start; an equal date passes. Both dates are formatted for the message.
        if (bsedDate.before(orgDate)) {
            return AttFileKDString.getAttFileAndOrgBsedDateTips(bsedDateStr, orgDateStr);
        }
        return "";
    }

    /**
     * 获取考勤状态是【停止考勤】的档案信息，如果存在多条，则用档案生效日期最大的一条
     * @param attFileBoIdList 员工档案BOID集合
     * @return 员工BOID的停止考勤的档案信息
     */
    public Map<Long, DynamicObject> getExistAttStopFileMap(List<Long> attFileBoIdList) {
        // Searches historical records as well (beCurrent false) and skips permission filtering, so
        // every stop-attendance version of the given files is found. Only id, boid, bsed and bsled
        // are loaded.
        AttFileQueryParam attFileQueryParamStopAtt = new AttFileQueryParam(false);
        attFileQueryParamStopAtt.setAttStatus(AttStatusEnum.ATT_STOP);
        attFileQueryParamStopAtt.setBeCurrent(false);
        attFileQueryParamStopAtt.setAuthCheck(false);
        attFileQueryParamStopAtt.setSetBoIds(new HashSet<>(attFileBoIdList));
        attFileQueryParamStopAtt.setProperties("id,boid,bsed,bsled");
        // After an ascending sort on bsed, the merge function (a, b) -> b keeps the later record
        // for each boid. Example: versions starting on day 3 and day 9 leave the day-9 record. A
        // boid with no stop record has no map entry.
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamStopAtt)
                .stream()
                .sorted(Comparator.comparing(file -> file.getDate("bsed")))
                .collect(Collectors.toMap(d -> d.getLong("boid"), Function.identity(), (a, b) -> b));
    }

    /**
     * 修改考勤档案，检验服务
     *
     * @param checkModifyAttFileParam 校验参数
     * @return 按数据下标分组的错误信息
     */
    public Map<Integer, Set<String>> checkModifyFile(CheckModifyAttFileParam checkModifyAttFileParam) {
        // The list order defines the Integer keys of the returned map.
        List<DynamicObject> checkDataList = checkModifyAttFileParam.getCheckDataList();
        Map<String, Object> customMap = checkModifyAttFileParam.getCustomMap();
        if (WTCCollections.isEmpty(checkDataList)) {
            return Collections.emptyMap();
        }
        // 考勤标识信息(兜底)
        AttFileCheckService.getInstance().reSetAttTag(checkDataList);
        // 返回结果
        Map<Integer, Set<String>> result = Maps.newHashMapWithExpectedSize(checkDataList.size());
        // 任职经历
        Map<Long, DynamicObject> empPosOrgRelDyMap = getEmpPosOrgRelDyMap(checkDataList);
        // Assignment records are keyed by employee id, and the loop looks them up with the
        // employee base-data id.
        Map<Long, List<DynamicObject>> assignmentMagMap = AttFileServiceImpl.getInstance().getAssignmentMagMap(checkDataList);
        // 是否来源于协同调动
        boolean fromCoord = "fromcoordination".equals(customMap.get("fromcoordination"));
        List<Long> attFileBoIdList = checkDataList.stream().map(d -> d.getLong("boid")).collect(Collectors.toList());
        // 考勤状态是 停止考勤 的档案
        Map<Long, DynamicObject> existAttStopFileMap = getExistAttStopFileMap(attFileBoIdList);
        // 校验是否具有权限
        List<DynamicObject> attFileHasRightList = AttFileCoreDataService.getInstance().getAttFileByFileBoId(attFileBoIdList, true);
        // Only files the current user may access come back from this permission-checked query,
        // grouped by boid for the permission check later in the loop.
        Map<Long, List<DynamicObject>> attFileHasRightGroupMap = attFileHasRightList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // 获取所有待校验档案的锁定信息数据
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIdList);
        // 获取人力云顶层组织下的全局参数
        long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        // Global parameter taken from the HR root org. checkAttStateInfo only tests frozen ranges
        // when this parameter's isAttefile flag is set.
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(hrDefaultRootOrgId);
        //压成map
        Map<Long, AttStateInfoBO> frozeAllInfoMap = attStateInfoBOS.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (oldValue, newValue) -> oldValue));
        //校验已出错的档案，用于后续档案异动校验服务跳过
        Set<Long> excludeFileBoId = new HashSet<>(4);
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        // 逐条进行校验
        for (int i = 0; i < checkDataList.size(); i++) {
            // Each row gets its own message set. It is stored in result even when empty, so every
            // index has an entry.
            Set<String> msgSet = Sets.newHashSetWithExpectedSize(16);
            DynamicObject modifyDy = checkDataList.get(i);
            Date bsed = modifyDy.getDate("bsed");
            Date bsled = modifyDy.getDate("bsled");
            Date startDate = modifyDy.getDate("startdate");
            Date endDate = modifyDy.getDate("enddate");
            String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
            String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            long fileBoId = modifyDy.getLong("boid");
            // 员工id
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(modifyDy, "employee");
            // An open-ended file is treated as running to the maximum end date, so the
            // before/after comparisons below get a non-null value.
            if (null == bsled) {
                bsled = maxEndDate;
            }
            // 基础日期校验
            baseDateCheck(msgSet, modifyDy, bsed, bsled, startDate, endDate, endDateStr, startDateStr);
            //校验是否是主任职
            List<DynamicObject> assignmentMagDys = assignmentMagMap.get(employeeId);
            // Rows whose status is stop attendance skip the primary-assignment requirement.
            boolean isStop = AttStatusEnum.ATT_STOP.getCode().equals(modifyDy.getString("atttag.attendstatus"));
            // The row fails when no assignment of the employee has a start and end date range
            // containing bsed, or when the employee has no assignment records at all.
            if (!fromCoord && !isStop && (assignmentMagDys == null || assignmentMagDys.stream().noneMatch(dy -> WTCDateUtils.betweenDate(bsed, dy.getDate("startdate"), dy.getDate("enddate"))))) {
                msgSet.add(AttFileKDString.unPrimaryAssignmentTip(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                result.put(i, msgSet);
                //非主任职，跳过档案异动的校验
                excludeFileBoId.add(fileBoId);
                // Skipping the rest of the loop means only this one message is reported for the
                // row. The exclusion set keeps the later modify validator from reporting on it
                // again.
                continue;
            }
            // 获取任职经历数据
            long empPosOrgRelId = getEmpPosOrgRelId(modifyDy);
            // A missing entry means the relation was not found by id.
            DynamicObject empPosOrgRelDy = empPosOrgRelDyMap.get(empPosOrgRelId);
            // 任职经历无效
            if (empPosOrgRelDy == null || empPosOrgRelDy.getBoolean("isdeleted")) {
                msgSet.add(AttFileKDString.empPosOrgRelNotEffect());
                result.put(i, msgSet);
                //任职经历有问题，跳过档案异动的校验
                excludeFileBoId.add(fileBoId);
                continue;
            }
            Date empStartDate = empPosOrgRelDy.getDate("startdate");
            String empStartDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(empStartDate);
            //档案所属组织
            Long attFileAdminOrgId = modifyDy.getLong("affiliateadminorg.id");
            String checkOrgStartDateMsg = checkOrgStartDate(attFileAdminOrgId, bsed);
            if (WTCStringUtils.isNotEmpty(checkOrgStartDateMsg)) {
                msgSet.add(checkOrgStartDateMsg);
            }
            // bsed must not be earlier than the relation start; an equal date is allowed.
            if (bsed.before(empStartDate)) {
                msgSet.add(ResManager.loadKDString("生效日期不能早于所在行政组织的任职开始日期{0}", "AttFileModifyCheckService_4", "wtc-wtp-business", empStartDateStr));
            }
            // 存在停止考勤的档案不能修改
            String msg = checkExistAttStopFileDate(existAttStopFileMap, bsled, fileBoId);
            if (WTCStringUtils.isNotEmpty(msg)) {
                msgSet.add(msg);
            }

            // 考勤状态值正常
            if (AttStatusEnum.ATT_NORMAL.getCode().equals(modifyDy.getString("atttag.attendstatus"))) {
                // Only normal-status rows must end by the file end date. A bsled equal to endDate
                // passes.
                if (bsled.after(endDate)) {
                    msgSet.add(ResManager.loadKDString("失效日期应早于或等于档案结束日期{0}。", "AttFileModifyCheckService_5", "wtc-wtp-business", endDateStr));
                }
            }
            // 停止考勤
            else if (AttStatusEnum.ATT_STOP.getCode().equals(modifyDy.getString("atttag.attendstatus"))) {
                // 停止考勤的日期
                checkStopDate(msgSet, bsed, startDate, startDateStr);
            }
            // 非协同调动来源时，需要验证是否有权限
            if (WTCCollections.isEmpty(customMap) || !fromCoord) {
                // Access is checked over the span from the later of bsed and startdate to bsled,
                // against the versions this user may access.
                String failMsg = AttFileFormUtils.checkIfHavaAuth(WTCDateUtils.getMaxDate(bsed, modifyDy.getDate("startdate")), bsled, attFileHasRightGroupMap.get(fileBoId));
                if (WTCStringUtils.isNotEmpty(failMsg)) {
                    msgSet.add(failMsg);
                }
            }
            AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(fileBoId);

            // isAdd is false because this path handles modifications. A null state record adds
            // nothing.
            checkAttStateInfo(attRecordParam, msgSet, modifyDy, attStateInfoBO, false);

            result.put(i, msgSet);
        }

        // This shared map carries the exclusion set and lock states to the modify validator. It is
        // later extended with periods for the stop-attendance validator.
        Map<String, Object> param = new HashMap<>(16);
        param.put("excludeFileBoIdSet", excludeFileBoId);
        // 锁定状态下修改生效方式 校验服务用
        param.put("frozeAllInfoMap", frozeAllInfoMap);

        //其他数据的校验
        ValidateResult modifyValidateResult = new AttFileModifyValidatorService().validate(checkDataList, param);
        // The validator's outcome is passed together with result to handleValidateResult, which
        // combines it with the per-index messages.
        AttFileCheckService.getInstance().handleValidateResult(result, modifyValidateResult);

        //筛选考勤状态为 停止考勤 的数据
        List<DynamicObject> stopCheckDataList = checkDataList.stream().filter(dy -> AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus"))).collect(Collectors.toList());
        // Periods are queried and the stop validator runs only when at least one row is in stop
        // status.
        if (WTCCollections.isNotEmpty(stopCheckDataList)) {
            // The full row list is passed because the helper filters it to stop-status rows
            // itself.
            Map<Long, List<PerAttPeriod>> perAttPeriodMapGroupByFileBoId = getPerAttPeriodMapGroupByFileBoId(checkDataList, attStateInfoBOS);
            //停止考勤，已锁定，无已过账记录校验
            param.put("perAttPeriod", perAttPeriodMapGroupByFileBoId);
            // This validator receives the full row list plus a param map that now holds the
            // exclusion set, lock states and periods grouped by file boid.
            ValidateResult stopAttValidateResult = new AttFileStopAttOpValidatorService().validate(checkDataList, param);
            AttFileCheckService.getInstance().handleValidateResult(result, stopAttValidateResult);
        }
        return result;
    }

    /**
     * 停止考勤日期校验
     */
    private void checkStopDate(Set<String> msgSet, Date bsed, Date startDate, String startDateStr) {
        // The comparison uses raw timestamps. Example: bsed equal to startDate is rejected, and
        // bsed one millisecond later passes. If either date is null, no message is added.
        if (null != bsed && null != startDate && bsed.getTime() <= startDate.getTime()) {
            msgSet.add(AttFileKDString.stopStartDateTip(startDateStr));
        }
    }

    /**
     * 校验是否存在 考勤状态是停止考勤 的档案
     * @param existAttStopFileMap 员工考勤状态是停止考勤的档案
     * @param bsled 修改档案的 失效日期
     * @param fileBoId 修改档案的boid
     * @return 错误消息，无异常时为空字符串
     */
    public String checkExistAttStopFileDate(Map<Long, DynamicObject> existAttStopFileMap, Date bsled, long fileBoId) {
        // The map holds the latest stop-attendance version of each file boid, as built by
        // getExistAttStopFileMap.
        DynamicObject stopAttFileDy = existAttStopFileMap.get(fileBoId);
        if (stopAttFileDy != null) {
            Date stopAttFileStartDate = stopAttFileDy.getDate("bsed");
            Date stopAttFileEndDate = stopAttFileDy.getDate("bsled");
            // 如果已经存在的档案 考勤状态为 停止考勤， 那当前编辑的档案，失效日期大于或等于已存在 停止考勤的生效日期时，不允许编辑
            if (bsled.compareTo(stopAttFileStartDate) >= 0) {
                return ResManager.loadKDString("员工在{0}至{1}档案已停止考勤，保存失败。", "AttFileModifyCheckService_12", "wtc-wtp-business",
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(stopAttFileStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(stopAttFileEndDate));
            }
        }
        // The empty string means no conflict, including when the file has no stop-attendance
        // version.
        return "";
    }

    /**
     * 基础日期校验
     * @param msgSet 错误集合
     * @param modifyDy 校验数据
     * @param bsed 生效日期
     * @param bsled 失效日期
     * @param startDate 档案开始日期
     * @param endDate 档案结束日期
     * @param endDateStr 档案结束日期（字符串格式）
     * @param startDateStr 档案开始日期（字符串格式）
     */
    private void baseDateCheck(Set<String> msgSet, DynamicObject modifyDy, Date bsed, Date bsled, Date startDate, Date endDate, String endDateStr, String startDateStr) {
        // 失效日期不允许早于生效日期
        if (bsled.before(bsed)) {
            // Strict comparison: equal effective and expiry dates are accepted.
            msgSet.add(ResManager.loadKDString("失效日期不允许早于生效日期。", "AttFileModifyCheckService_1", "wtc-wtp-business"));
        }
        // 生效日期不能早于档案开始日期
        if (modifyDy.getDate("bsed") != null && startDate != null && modifyDy.getDate("bsed").compareTo(startDate) < 0) {
            // Strict comparison, so bsed may equal the file start date. A null bsed or startDate
            // skips this rule.
            msgSet.add(ResManager.loadKDString("生效日期不能早于档案开始日期{0}。", "AttFileModifyCheckService_2", "wtc-wtp-business", startDateStr));
        }
        // 生效日期应早于或等于档案结束日期
        if (bsed.after(endDate)) {
            // bsed equal to the file end date is allowed; only a later date adds the message.
            msgSet.add(ResManager.loadKDString("生效日期应早于或等于档案结束日期{0}。", "AttFileModifyCheckService_3", "wtc-wtp-business", endDateStr));
        }
    }

    /**
     * 获取任职经历数据，用于校验
     *
     * @param checkDataList 校验数据集合
     */
    private Map<Long, DynamicObject> getEmpPosOrgRelDyMap(List<DynamicObject> checkDataList) {
        // Duplicate relation ids across rows collapse in the set, so each relation is queried once
        // with only id, startdate and isdeleted.
        List<Long> empPosOrgRelIdList = checkDataList.stream().map(this::getEmpPosOrgRelId).collect(Collectors.toList());
        return WTCAssignmentQuerySupport.queryJobDetailsMapByIds(new HashSet<>(empPosOrgRelIdList), "id,startdate,isdeleted");
    }


    /**
     * Adds the frozen-range message when the record parameter enables the check and the edited
     * range touches the record's frozen range. It does nothing when there is no state record, no
     * parameter, or the flag is off.
     */
    public void checkAttStateInfo(AttRecordParam attRecordParam, Set<String> msgSet, DynamicObject modifyDy, AttStateInfoBO attStateInfoBO, boolean isAdd) {
        if (attStateInfoBO == null) {
            return;
        }
        if (attRecordParam != null && attRecordParam.isAttefile()) {
            Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
            Date frozenEndDate = attStateInfoBO.getFronzenEnDate();
            if (checkFrozenDate(frozenStartDate, frozenEndDate, modifyDy)) {
                msgSet.add(String.format(ResManager.loadKDString("已冻结的日期范围内不允许编辑档案相关信息，已冻结范围：%1$s至%2$S。", "AttFileModifyCheckService_11", "wtc-wtp-business"),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEndDate)));
            }
        }
    }

    /**
     * 非新增 双冻结日期修改校验
     */
    private boolean checkFrozenDate(Date frozenStartDate, Date frozenEndDate, DynamicObject dataEntity) {
        // Without both frozen bounds there is no range to hit, so nothing is reported.
        if (frozenStartDate == null || frozenEndDate == null) {
            return false;
        }
        // bsled is read straight from the row here; a null value means an open end.
        Date modifyTime = dataEntity.getDate("bsed");
        Date endDate = dataEntity.getDate("bsled");
        //新的生效日期落在日期冻结期内
        if (frozenStartDate.compareTo(modifyTime) <= 0
                && frozenEndDate.compareTo(modifyTime) >= 0) {
            return true;
        }
        //档案期间覆盖整个冻结期间
        boolean check = (endDate == null || endDate.compareTo(frozenEndDate) >= 0)
                && modifyTime.compareTo(frozenStartDate) <= 0;
        if (check) {
            return true;
        }
        //冻结期间和档案期间交叉，交叉点在冻结期间内
        return endDate != null && frozenStartDate.compareTo(endDate) <= 0
                && frozenEndDate.compareTo(endDate) >= 0;
    }

    /**
     * 获取停止考勤所需校验的数据
     *
     * @param checkDataList   当前所有页签的档案数据
     * @param attStateInfoBOS 旧数据的档案状态锁定记录
     * @return 按档案BOID分组的考勤期间
     */
    private Map<Long, List<PerAttPeriod>> getPerAttPeriodMapGroupByFileBoId(List<DynamicObject> checkDataList, List<AttStateInfoBO> attStateInfoBOS) {
        //校验数据中，考勤状态改成停止考勤的员工boid集合
        Set<Long> stopAttFileBoIdSet = checkDataList.stream().filter(dynamicObject -> AttStatusEnum.ATT_STOP.getCode().equals(dynamicObject.getString("atttag.attendstatus")))
                .map(d -> d.getLong("boid")).collect(Collectors.toSet());
        //stopAttFileBoIdSet中，存在锁定日期的档案状态记录
        List<AttStateInfoBO> attStopAttStateInfoBOS = attStateInfoBOS.stream().filter(d -> stopAttFileBoIdSet.contains(d.getFileBoid()) && d.getLockTo() != null).collect(Collectors.toList());
        // Only stop-status files whose state record has a lockTo date need period data; without
        // any, an empty map is returned.
        if (WTCCollections.isNotEmpty(attStopAttStateInfoBOS)) {
            // 按锁定日期的最小值和最大值查询考勤期间
            Date lockToMin = attStopAttStateInfoBOS.stream().min(Comparator.comparing(AttStateInfoBO::getLockTo)).orElseGet(AttStateInfoBO::new).getLockTo();
            Date lockToMax = attStopAttStateInfoBOS.stream().max(Comparator.comparing(AttStateInfoBO::getLockTo)).orElseGet(AttStateInfoBO::new).getLockTo();
            PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
            perAttPeriodQueryParam.setAttFileBoIdSet(stopAttFileBoIdSet);
            perAttPeriodQueryParam.setStartDate(lockToMin);
            // A single query spans the earliest to the latest lockTo across all of these files.
            // Each file may therefore receive periods outside its own lock date, and the validator
            // must narrow them.
            perAttPeriodQueryParam.setEndDate(lockToMax);
            List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
            // Files with no period in the range get no key in the map.
            return perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
        }
        return Collections.emptyMap();
    }

}
