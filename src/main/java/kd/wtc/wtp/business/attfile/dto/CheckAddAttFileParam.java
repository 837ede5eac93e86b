/*
 * Holds the inputs for checking archive additions: a map from a Long key to its archive save DTO,
 * the archive records waiting to be submitted, and an alertAll flag. The static of factory is the
 * only way to build it, and there are no setters. The map and list are kept by reference.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 校验添加档案请求参数
 *
 */
public class CheckAddAttFileParam {

    /**
     * 员工岗位任职组织映射关系-档案dto
     */
    private Map<Long, FileSaveDto> empPosOrgRelToFileMap;

    /**
     * 数据待提交数据集合
     */
    private List<DynamicObject> attFileList;

    /**
     * 检查全部
     */
    private boolean alertAll;

    public static CheckAddAttFileParam of(Map<Long, FileSaveDto> empPosOrgRelToFileMap, List<DynamicObject> attFileList, boolean alertAll){
        return new CheckAddAttFileParam(empPosOrgRelToFileMap, attFileList, alertAll);
    }

    /**
     * Private, so of is the single entry point. Both collections are stored as passed, not copied.
     */
    private CheckAddAttFileParam(Map<Long, FileSaveDto> empPosOrgRelToFileMap, List<DynamicObject> attFileList, boolean alertAll) {
        this.empPosOrgRelToFileMap = empPosOrgRelToFileMap;
        this.attFileList = attFileList;
        this.alertAll = alertAll;
    }

    public Map<Long, FileSaveDto> getEmpPosOrgRelToFileMap() {
        return empPosOrgRelToFileMap;
    }

    public List<DynamicObject> getAttFileList() {
        return attFileList;
    }

    public boolean getAlertAll() {
        return alertAll;
    }
}
