/*
 * Fills in the start and end dates of imported rows from each employee's attendance file before
 * validation, only for the "updateandnew" import type. It first gathers the employee numbers of
 * all rows and runs a single query, so the row loop does map lookups instead of one query per row.
 * Employees matching zero or several distinct attendance files get no map entry, and their rows
 * stay unchanged. Rows are edited in place in the import data's JSON, so the filled dates travel
 * on with the same objects.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @describe: 考勤档案排班业务导入服务：用于补齐考勤档案起止日期
 */
public class AttFileScheduleImportPreService {
    private static final Log LOG = LogFactory.getLog(AttFileScheduleImportPreService.class);

    public void fillDateIfAbsent(BeforeValidateEventArgs args) {
        // Any other import type leaves every row untouched.
        if ("updateandnew".equals(args.getContext().getImporttype())) {
            List<ImportBillData> billDatas = args.getBillDatas();
            // 查询所有要导入数据的员工档案，  用一次查询填充起止日期
            Map<String, AttFileQueryHelper.AttFileBo> attFileDateByNumber = getAttFileDateByNumber(billDatas);
            for (ImportBillData importBillData : billDatas) {
                JSONObject data = importBillData.getData();
                // 跳过没有主实体数据的行
                if (data == null || null == data.get(importBillData.getMainEntityId())) {
                    continue;
                }
                JSONObject rowData = data.getJSONObject(importBillData.getMainEntityId());
                // 仅处理有员工编号且未填写起止日期的行
                if (!rowData.containsKey("personnumber") || rowData.get("personnumber") == null
                        || rowData.containsKey("startdate") || rowData.containsKey("enddate")) {
                    continue;
                }
                String empNumber = rowData.getString("personnumber");
                // Only employees with exactly one matching file have an entry, so all other rows
                // get no dates.
                AttFileQueryHelper.AttFileBo attFileBo = attFileDateByNumber.get(empNumber);
                if (attFileBo != null) {
                    // Both dates are converted to LocalDate and formatted to strings before being
                    // put back into the row JSON.
                    rowData.put("startdate", WTCDateUtils.format(WTCDateUtils.toLocalDate(attFileBo.getStartDate())));
                    rowData.put("enddate", WTCDateUtils.format(WTCDateUtils.toLocalDate(attFileBo.getEndDate())));
                }
            }
        }
    }

    /**
     * 查询所有要导入数据的员工档案
     *
     * @param list 所有要导入数据
     * @return 员工档案映射，key: 员工编号, value: 员工档案起止日期、档案编号
     */
    private Map<String, AttFileQueryHelper.AttFileBo> getAttFileDateByNumber(List<ImportBillData> list) {
        // 先提取所有要导入数据的员工编号，用一次查询填充起止日期
        Set<String> empNumSet = Sets.newHashSetWithExpectedSize(10);
        // Employee numbers come from every row with main-entity data, including rows the fill loop
        // later skips, so the query may cover more employees than are filled.
        for (ImportBillData billData : list) {
            JSONObject data = billData.getData();
            if (data == null) {
                continue;
            }
            JSONObject o = (JSONObject) data.get(billData.getMainEntityId());
            if (o == null) {
                continue;
            }
            String empNum = extractEmployeeNumber(o);
            // An empty string marks a row where neither employee number key holds a value.
            if (!empNum.isEmpty()) {
                empNumSet.add(empNum);
            }
        }

        // Returning early avoids running the query with an empty "in" filter.
        if (empNumSet.isEmpty()) {
            return new HashMap<>(0);
        }

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,boid,empnumber,startdate,enddate,number");
        attFileQueryParam.setUsableStatus(Sets.newHashSet(new String[]{"0"}));
        // Only files with usable status code "0" are queried, and only the listed properties are
        // loaded.
        attFileQueryParam.setqFilter(new QFilter("empnumber", "in", empNumSet));
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        if (attFiles != null && !attFiles.isEmpty()) {
            // 员工编号 -> 员工档案列表，按档案编号去重
            Map<String, List<DynamicObject>> groupedByEmpNum = attFiles.stream()
                    .collect(Collectors.groupingBy(
                            dy -> dy.getString("empnumber"),
                            Collectors.collectingAndThen(
                                    Collectors.toMap(d -> d.getString("number"), d -> d, (existing, replacement) -> existing),
                                    m -> new ArrayList<>(m.values()))));
            Map<String, AttFileQueryHelper.AttFileBo> result = new HashMap<>(groupedByEmpNum.size());
            // Files are grouped by empnumber and deduplicated by file number, keeping the first
            // one seen, so repeated rows of one file count once. For example, E1 returned as F1,
            // F1, F2 groups to two files and is skipped. E2 returned as F3, F3 groups to one file
            // and gets its dates.
            for (Map.Entry<String, List<DynamicObject>> entry : groupedByEmpNum.entrySet()) {
                List<DynamicObject> dys = entry.getValue();
                // 仅当只查到一条有效档案时填充日期，查到多条时跳过
                if (dys.size() != 1) {
                    LOG.warn("getAttFileDateByNumber: empNumber={} matched {} attFiles, skip date filling, multi-attFile prompt will be raised in beforeInitValidator.", entry.getKey(), dys.size());
                    continue;
                }
                DynamicObject attFileDy = dys.get(0);
                AttFileQueryHelper.AttFileBo attFileBo = new AttFileQueryHelper.AttFileBo();
                attFileBo.setAttFileNumber(attFileDy.getString("number"));
                attFileBo.setStartDate(attFileDy.getDate("startdate"));
                attFileBo.setEndDate(attFileDy.getDate("enddate"));
                result.put(entry.getKey(), attFileBo);
            }
            return result;
        }
        return new HashMap<>(0);
    }

    /**
     * 提取员工编号
     *
     * @param jsonObject jsonObject
     * @return 员工编号
     */
    private static String extractEmployeeNumber(JSONObject jsonObject) {
        String empNum = jsonObject.getString("empnumber");
        // A null or empty empnumber falls back to personnumber.
        empNum = empNum == null || empNum.isEmpty() ? jsonObject.getString("personnumber") : empNum;
        // Returning "" rather than null lets the caller filter with isEmpty.
        return empNum == null ? "" : empNum;
    }

}
