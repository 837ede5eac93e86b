// Stand-in for the attendance base module's query of attendance files: current rows or versions
// or both (both by default), whether the user's permission is checked, the attendance status, data
// statuses and usable statuses (files not discarded by default), the employees, files, numbers and
// dates asked for, an extra filter, the order, the properties to read, and whether whole rows are
// loaded (they are whenever no properties are named).
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam {

    public static String baseProperties = "id,boid,number,name,empnumber,employee,org,atttag,"
            + "atttag.attendstatus,startdate,enddate,bsed,bsled,firstbsed,iscurrentversion,datastatus,"
            + "usablestatus,sourcevid,hisversion,empposorgrel,assignment,affiliateadminorg,adminorg";

    private Boolean beCurrent;
    private boolean load;
    private boolean authCheck = true;
    private String orderBy;
    private String properties;
    private AttStatusEnum attStatus;
    private Set<String> hisStatus;
    private Set<String> usableStatus;
    private Set<Long> employeeSetIds;
    private Long employeeId;
    private Set<Long> setBoIds;
    private long boId;
    private Set<Long> boDelSetIds;
    private Set<String> setFileNumber;
    private Date startDate;
    private Date endDate;
    private QFilter qFilter;

    public AttFileQueryParam() {
    }

    public AttFileQueryParam(boolean load) {
        this.load = load;
    }

    public boolean isLoad() {
        return load;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public void setAuthCheck(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Set<Long> getEmployeeSetIds() {
        return employeeSetIds;
    }

    public void setEmployeeSetIds(Set<Long> employeeSetIds) {
        this.employeeSetIds = employeeSetIds;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
