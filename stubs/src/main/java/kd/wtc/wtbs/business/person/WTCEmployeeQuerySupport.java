// Stand-in for the attendance base module's employee queries: employees are hrpi_employee rows;
// employment stages, which are also the employment versions, are the store's hrpi_empentrel rows
// (employee, entrydate, departdate, and startdate and enddate of the version).
package kd.wtc.wtbs.business.person;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCEmployeeQuerySupport {

    private WTCEmployeeQuerySupport() {
    }

    /**
     * The employment stages of the employees, by employee id, in entry order.
     */
    public static Map<Long, List<DynamicObject>> queryEmpStage(Set<Long> employeeIds) {
        return MemoryStore.load("hrpi_empentrel", new QFilter("employee", "in", employeeIds).toArray(), "entrydate asc", 0)
                .stream().collect(Collectors.groupingBy(stage -> stage.getLong("employee")));
    }

    /**
     * The employee (boid) of each user that one is bound to: the hrpi_employee rows' user and boid.
     */
    public static Map<Long, Long> queryEmployeeBoIdMapByUserIds(Set<Long> userIds) {
        return MemoryStore.load("hrpi_employee", new QFilter("user", "in", userIds).toArray(), null, 0).stream()
                .collect(Collectors.toMap(employee -> employee.getLong("user"), employee -> employee.getLong("boid"),
                        (a, b) -> a));
    }

    /**
     * The employee's stage on the date: the last one entered on or before it, whether or not the
     * employee has departed from it since; null when none.
     */
    public static DynamicObject getEmpStageDy(Map<Long, List<DynamicObject>> empStageMap, long employeeId, Date date) {
        List<DynamicObject> stages = empStageMap.get(employeeId);
        if (stages == null || date == null) {
            return null;
        }
        return stages.stream()
                .filter(stage -> stage.getDate("entrydate") != null && !stage.getDate("entrydate").after(date))
                .reduce((earlier, later) -> later).orElse(null);
    }

    /**
     * The employees (hrpi_employee rows) with the asked properties, by id.
     */
    public static Map<Long, DynamicObject> queryEmployeeByIds(Set<Long> employeeIds, String properties) {
        return new HRBaseServiceHelper("hrpi_employee").queryOriginalCollection(properties,
                new QFilter("id", "in", employeeIds).toArray()).stream()
                .collect(Collectors.toMap(employee -> employee.getLong("id"), employee -> employee, (a, b) -> a));
    }

    public static DynamicObject queryEmployeeById(Long employeeId, String properties) {
        return queryEmployeeByIds(Collections.singleton(employeeId), properties).get(employeeId);
    }

    /**
     * The employees' employment versions, by employee.
     */
    public static Map<Long, List<DynamicObject>> queryEmploymentsMapByEmployeeBoIds(Set<Long> employeeIds, String properties) {
        return new HRBaseServiceHelper("hrpi_empentrel").queryOriginalCollection(properties + ",employee",
                new QFilter("employee", "in", employeeIds).toArray(), "startdate").stream()
                .collect(Collectors.groupingBy(employment -> employment.getLong("employee")));
    }

    /**
     * The employment version of each employee in force on the date.
     */
    public static Map<Long, DynamicObject> queryEmploymentMapByEmployeeBoIdsAndDate(Set<Long> employeeIds, Date date,
                                                                                  String properties) {
        return new HRBaseServiceHelper("hrpi_empentrel").queryOriginalCollection(properties + ",employee",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("startdate", "<=", date),
                        new QFilter("enddate", ">=", date)}).stream()
                .collect(Collectors.toMap(employment -> employment.getLong("employee"), employment -> employment,
                        (a, b) -> a));
    }
}
