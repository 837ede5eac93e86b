/*
 * Checks that stopping attendance on a file is allowed only after the employee's employment has
 * ended, and only from a date after that end. The steps run in order: initData, then doValidate,
 * then releaseInitData. initData looks up each file's employment stage and stores a per-file
 * result in the custom map under "labrelstatusprd_stop". doValidate reads that result and adds
 * error messages and tips for records whose attendance status is stop. releaseInitData then
 * removes the stored entry.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

/**
 * 停止考勤用工关系校验
 *
 */
public class StopLabRelValidateStep extends AbstractBaseValidateStep {

  @Override
  protected void initData(ValidateResult validateResult) {
    // With no check data nothing is stored, so doValidate finds no map and returns without adding
    // errors.
    if (WTCCollections.isEmpty(validateResult.getCheckDataList())) {
      return;
    }
    List<DynamicObject> checkDataList = validateResult.getCheckDataList();
    Map<Long, Map<String, Object>> hrPiEmpEntrElCheckMap = Maps.newHashMapWithExpectedSize(checkDataList.size());
    // Employee ids are collected into a set, so the stage query runs once for all files and each
    // employee is fetched only once.
    Set<Long> employeeIdList = checkDataList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
    Map<Long, List<DynamicObject>> empStageMap = WTCEmployeeQuerySupport.queryEmpStage(employeeIdList);
    for (DynamicObject attFile : checkDataList) {
      Map<String, Object> res = Maps.newHashMapWithExpectedSize(2);
      // The flag defaults to false and "enddate" is left out, so a file with no matching stage is
      // treated as employment not ended.
      res.put("labrelstatusprd_stop", Boolean.FALSE);
      long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
      long attFileId = attFile.getLong("boid");
      Date fileStartDate = attFile.getDate("startdate");
      // The stage is chosen by the file's start date, so a file is judged against the stage in
      // force when the file began.
      DynamicObject empStageDy = WTCEmployeeQuerySupport.getEmpStageDy(empStageMap, employeeId, fileStartDate);
      if (empStageDy != null) {
        Date departDate = empStageDy.getDate("departdate");
        Date entryDate = empStageDy.getDate("entrydate");
        // Example: entry 2020-01-01 and depart 2023-06-30 set the flag to true with enddate
        // 2023-06-30. A missing depart date, or an entry date after the depart date, leaves the
        // flag false.
        if (departDate != null && entryDate != null && !entryDate.after(departDate)) {
          res.put("labrelstatusprd_stop", Boolean.TRUE);
          res.put("enddate", departDate);
        }
      }
      // Results are keyed by the file boid, so two check rows with the same boid keep only the
      // last row's result.
      hrPiEmpEntrElCheckMap.put(attFileId, res);
    }
    // 将规则校验中间临时数据存储起来
    Map<String, Object> customMap = validateResult.getCustomMap();
    customMap.put("labrelstatusprd_stop", hrPiEmpEntrElCheckMap);
  }

  @Override
  protected void doValidate(ValidateResult validateResult) {
    List<DynamicObject> successDataList = validateResult.getSuccessDataList();
    if (WTCCollections.isEmpty(successDataList)) {
      return;
    }
    Map<String, Object> param = validateResult.getCustomMap();
    Map<Long, Map<String, Object>> hrPiEmpEntrElCheckMap = (Map<Long, Map<String, Object>>) param.get("labrelstatusprd_stop");
    if (WTCCollections.isEmpty(hrPiEmpEntrElCheckMap)) {
      return;
    }
    Set<Long> excludeFileBoIdSet = (Set<Long>) param.get("excludeFileBoIdSet");
    Map<Integer, Set<String>> tipsMap = validateResult.getErrTipsMap();
    Map<Long, Set<String>> errMsgMap = validateResult.getErrMsgMap();
    // The index i keys the tips map, so each tip refers to the record's position in the success
    // list.
    for (int i = 0; i < successDataList.size(); i++) {
      DynamicObject dy = successDataList.get(i);
      if (AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus"))) {
        long fileBoId = dy.getLong("boid");
        Date bSed = dy.getDate("bsed");
        // The exclude set is read from the custom map with no null check, so it must be present
        // before this step runs; excluded boids get no messages.
        if (!excludeFileBoIdSet.contains(fileBoId)) {
          Set<String> msgSet = errMsgMap.get(fileBoId);
          // The message set is registered even when no message is added later, so an empty set can
          // be left in the map.
          if (WTCCollections.isEmpty(msgSet)) {
            msgSet = new HashSet<>(2);
            errMsgMap.put(fileBoId, msgSet);
          }
          Map<String, Object> checkEmp = hrPiEmpEntrElCheckMap.get(fileBoId);
          if (WTCCollections.isNotEmpty(checkEmp)) {
            Object empEndDateObj = checkEmp.get("enddate");
            Set<String> tipsSet = tipsMap.get(i);
            if (WTCCollections.isEmpty(tipsSet)) {
              tipsSet = new HashSet<>(2);
              tipsMap.put(i, tipsSet);
            }
            // 其他的用工状态
            if (Boolean.FALSE.equals(checkEmp.get("labrelstatusprd_stop")) || empEndDateObj == null) {
              // 该人员未用工终止，不允许停止考勤
              String msg = ResManager.loadKDString("该人员未用工终止，不允许停止考勤。", "AttFileStopLabRelValidateStep_1", "wtc-wtp-business", new Object[]{});
              msgSet.add(msg);
              tipsSet.add(msg);
            }
            if (empEndDateObj != null) {
              Date empEndDate = (Date) empEndDateObj;
              String empEndDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(empEndDate);
              // 停止考勤的生效日期应该晚于人员的用工结束日期
              if (!bSed.after(empEndDate)) {
                String msg = ResManager.loadKDString("停止考勤的生效日期只能晚于用工结束日期{0}。", "AttFileStopLabRelValidateStep_2", "wtc-wtp-business", new Object[]{empEndDateStr});
                msgSet.add(msg);
                tipsSet.add(msg);
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected void releaseInitData(ValidateResult validateResult) {
    // 清除规则校验中间临时数据
    Map<String, Object> customMap = validateResult.getCustomMap();
    // Removing the entry keeps later steps from reading this step's per-file results.
    customMap.remove("labrelstatusprd_stop");
  }
}
