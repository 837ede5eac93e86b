// Stand-in for the attendance base module's query of employees' job details (employment relations):
// the employees, the fields, primary jobs only, the organisation type of their assignments, and
// further filters.
package kd.wtc.wtbs.business.person;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class JobDetailsQuery {

    private final Set<Long> employeeIds;
    private String selectFields;
    private boolean primaryJob;
    private QFilter[] filterArray;
    private Long orgTypeId;

    private JobDetailsQuery(Set<Long> employeeIds) {
        this.employeeIds = employeeIds;
    }

    public static JobDetailsQuery of(Set<Long> employeeIds) {
        return new JobDetailsQuery(employeeIds);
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

    public boolean isPrimaryJob() {
        return primaryJob;
    }

    public void setPrimaryJob(boolean primaryJob) {
        this.primaryJob = primaryJob;
    }

    public QFilter[] getFilterArray() {
        return filterArray;
    }

    public void setFilterArray(QFilter[] filterArray) {
        this.filterArray = filterArray;
    }

    public Long getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }
}
