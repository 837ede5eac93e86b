// Stand-in for the attendance base module's assignment queries over the store: assignment
// management records are hrpi_assignmentmag rows (employee, assignment, startdate, enddate,
// isprimary, otclassify, assignmentstatus); assignments are hrpi_assignment rows (employee,
// orgtype, ...); job details are the employment relations, hrpi_empposorgrel rows (employee,
// assignment, isprimary, startdate, enddate, ...).
package kd.wtc.wtbs.business.person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCAssignmentQuerySupport {

    private WTCAssignmentQuerySupport() {
    }

    /**
     * The employees' assignment management records, by employee.
     */
    public static Map<Long, List<DynamicObject>> queryAssignmentMagMapByEmployeeBoIds(AssignmentMagQuery query) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee", "in", query.getEmployeeIds()));
        if (query.getOrgTypeId() != null) {
            filters.add(new QFilter("otclassify", "=", query.getOrgTypeId()));
        }
        if (query.getPrimary() != null) {
            filters.add(new QFilter("isprimary", "=", query.getPrimary()));
        }
        if (query.getAssignmentIds() != null) {
            filters.add(new QFilter("assignment", "in", query.getAssignmentIds()));
        }
        if (query.getAssignmentStatus() != null) {
            filters.add(new QFilter("assignmentstatus", "in", query.getAssignmentStatus()));
        }
        return byEmployee(new HRBaseServiceHelper("hrpi_assignmentmag").queryOriginalCollection(
                withEmployee(query.getSelectFields()), filters.toArray(new QFilter[0]), query.getOrderBy()));
    }

    /**
     * The employees' assignments, by employee.
     */
    public static Map<Long, List<DynamicObject>> queryAssignmentsMapByEmployeeBoIds(AssignmentQuery query) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee", "in", query.getEmployeeIds()));
        if (query.getOrgTypeId() != null) {
            filters.add(new QFilter("orgtype", "=", query.getOrgTypeId()));
        }
        return byEmployee(new HRBaseServiceHelper("hrpi_assignment").queryOriginalCollection(
                withEmployee(query.getSelectFields()), filters.toArray(new QFilter[0])));
    }

    /**
     * The job details with the ids, by id.
     */
    public static Map<Long, DynamicObject> queryJobDetailsMapByIds(Set<Long> ids, String selectFields) {
        return new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalCollection(selectFields,
                new QFilter("id", "in", ids).toArray()).stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row, (a, b) -> a));
    }

    /**
     * The employees' job details, by employee.
     */
    public static Map<Long, List<DynamicObject>> queryJobDetailsMapByEmployeeBoIds(JobDetailsQuery query) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee", "in", query.getEmployeeIds()));
        if (query.isPrimaryJob()) {
            filters.add(new QFilter("isprimary", "=", Boolean.TRUE));
        }
        if (query.getOrgTypeId() != null) {
            filters.add(new QFilter("assignment.orgtype", "=", query.getOrgTypeId()));
        }
        if (query.getFilterArray() != null) {
            filters.addAll(Arrays.asList(query.getFilterArray()));
        }
        return byEmployee(new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalCollection(
                withEmployee(query.getSelectFields()), filters.toArray(new QFilter[0]), "startdate"));
    }

    private static String withEmployee(String selectFields) {
        return selectFields.contains("employee.id") ? selectFields : selectFields + ",employee.id";
    }

    private static Map<Long, List<DynamicObject>> byEmployee(List<DynamicObject> rows) {
        return rows.stream().collect(Collectors.groupingBy(row -> row.getLong("employee.id")));
    }
}
