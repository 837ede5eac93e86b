/*
 * The employment data of one employee from which transferred attendance files are built: the
 * employee's assignments, each assignment's position relations, one FileSaveDto per relation, and
 * the relation chosen for the file at hand.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FileCoreDataVo implements Serializable {

    private Map<Long, List<Long>> empIdToAssignmentMap;
    private Map<Long, List<Long>> assignmentIdToEmpPosOrgRelMap;
    private final Map<Long, FileSaveDto> empPosOrgRelToFileCoreDataVo = new HashMap<>(16);
    private Long empPosOrgRelId;

    public void setEmpIdToAssignmentMap(Map<Long, List<Long>> empIdToAssignmentMap) {
        this.empIdToAssignmentMap = empIdToAssignmentMap;
    }

    public void setAssignmentIdToEmpPosOrgRelMap(Map<Long, List<Long>> assignmentIdToEmpPosOrgRelMap) {
        this.assignmentIdToEmpPosOrgRelMap = assignmentIdToEmpPosOrgRelMap;
    }

    /**
     * Keeps the relation's employment data under the relation id.
     */
    public void addFileCoreDataVo(DynamicObject empPosOrgRel) {
        FileSaveDto fileSaveDto = new FileSaveDto();
        fileSaveDto.setEmpPosOrgReByDyn(empPosOrgRel);
        empPosOrgRelToFileCoreDataVo.put(empPosOrgRel.getLong("id"), fileSaveDto);
    }

    public Map<Long, FileSaveDto> getEmpPosOrgRelToFileCoreDataVo() {
        return empPosOrgRelToFileCoreDataVo;
    }

    /**
     * Null until a relation is chosen.
     */
    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }
}
