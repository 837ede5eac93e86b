/*
 * The employment data from which an attendance file is built for one employee position relation:
 * taken from the relation's job-detail record (the relation itself, its assignment, employee,
 * start date, company, administrative organisation, position, job, workplaces and position type,
 * and the assignment's country and person group).
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * No field has its own setter, so an instance made with new stays all-null until
 * setEmpPosOrgReByDyn fills it.
 */
public class FileSaveDto implements Serializable {

    private Long empPosOrgRelId;
    private Long assignmentId;
    private Long employeeId;
    private String personName;
    private String personNumber;
    private Date empStartDate;
    private Long companyId;
    private Long adminOrgId;
    private Long positionId;
    private Long jobId;
    private Long workPlaceId;
    private Long agreedLocation;
    private Long postypeId;
    private Long dependency;
    private Long personGroup;

    /**
     * Reads every value by a property path from one job-detail record. The record passed must
     * carry each path read here, including the nested assignment.country and
     * assignment.persongroup paths. Calling it again overwrites every field, so no value from an
     * earlier record is left behind.
     */
    public void setEmpPosOrgReByDyn(DynamicObject jobDetail) {
        // The record's own id becomes the relation id. FileCoreDataVo keys its map with the same
        // getLong("id"), so the map key and getEmpPosOrgRelId agree.
        empPosOrgRelId = jobDetail.getLong("id");
        assignmentId = jobDetail.getLong("assignment.id");
        employeeId = jobDetail.getLong("employee.id");
        personName = jobDetail.getString("employee.name");
        personNumber = jobDetail.getString("employee.empnumber");
        empStartDate = jobDetail.getDate("startdate");
        companyId = jobDetail.getLong("company.id");
        adminOrgId = jobDetail.getLong("adminorg.id");
        positionId = jobDetail.getLong("position.id");
        jobId = jobDetail.getLong("job.id");
        workPlaceId = jobDetail.getLong("workplace.id");
        // agreedLocation comes from contractworkplace, not from workplace, which fills
        // workPlaceId. Mixing the two paths would swap the two locations.
        agreedLocation = jobDetail.getLong("contractworkplace.id");
        postypeId = jobDetail.getLong("postype.id");
        // dependency is read through the assignment, not the relation: it holds the assignment's
        // country id.
        dependency = jobDetail.getLong("assignment.country.id");
        personGroup = jobDetail.getLong("assignment.persongroup.id");
    }

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public Date getEmpStartDate() {
        return empStartDate;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public Long getWorkPlaceId() {
        return workPlaceId;
    }

    public Long getAgreedLocation() {
        return agreedLocation;
    }

    public Long getPostypeId() {
        return postypeId;
    }

    public Long getDependency() {
        return dependency;
    }

    public Long getPersonGroup() {
        return personGroup;
    }

    /**
     * Prints only the relation, employee, assignment, administrative organisation and start date,
     * and leaves out name, number and the other ids. With relation 1, employee 2, assignment 3 and
     * organisation 4 it gives "FileSaveDto{empPosOrgRelId=1, employeeId=2, assignmentId=3,
     * adminOrgId=4, empStartDate=…}". The start date prints through Date.toString, or null before
     * the fill.
     */
    @Override
    public String toString() {
        return "FileSaveDto{empPosOrgRelId=" + empPosOrgRelId + ", employeeId=" + employeeId
                + ", assignmentId=" + assignmentId + ", adminOrgId=" + adminOrgId + ", empStartDate=" + empStartDate + "}";
    }
}
