// Stand-in for the attendance base module's query of employees' assignments (hrpi_assignment rows):
// the employees, the fields and the organisation type.
package kd.wtc.wtbs.business.person;

import java.util.Set;

public class AssignmentQuery {

    private final Set<Long> employeeIds;
    private String selectFields;
    private Long orgTypeId;

    private AssignmentQuery(Set<Long> employeeIds) {
        this.employeeIds = employeeIds;
    }

    public static AssignmentQuery of(Set<Long> employeeIds) {
        return new AssignmentQuery(employeeIds);
    }

    public Set<Long> getEmployeeIds() {
        return employeeIds;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public Long getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }
}
