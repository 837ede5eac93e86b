// Stand-in for the attendance base module's query of employees' assignment management records:
// the employees, the fields, the organisation classification, primary only, assignments,
// assignment statuses and order.
package kd.wtc.wtbs.business.person;

import java.util.Set;

public class AssignmentMagQuery {

    private final Set<Long> employeeIds;
    private String selectFields;
    private Long orgTypeId;
    private Boolean primary;
    private Set<Long> assignmentIds;
    private Set<String> assignmentStatus;
    private String orderBy;

    private AssignmentMagQuery(Set<Long> employeeIds) {
        this.employeeIds = employeeIds;
    }

    public static AssignmentMagQuery of(Set<Long> employeeIds) {
        return new AssignmentMagQuery(employeeIds);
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

    public Boolean getPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public Set<Long> getAssignmentIds() {
        return assignmentIds;
    }

    public void setAssignmentIds(Set<Long> assignmentIds) {
        this.assignmentIds = assignmentIds;
    }

    public Set<String> getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(Set<String> assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
