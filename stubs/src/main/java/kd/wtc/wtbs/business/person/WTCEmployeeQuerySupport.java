// Stand-in for the attendance base module's employee queries: employment stages are the store's
// hrpi_empentrel rows (employee, entrydate, departdate).
package kd.wtc.wtbs.business.person;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;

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
     * The employee's stage in force on the date: entered on or before it and not departed before it;
     * null when none.
     */
    public static DynamicObject getEmpStageDy(Map<Long, List<DynamicObject>> empStageMap, long employeeId, Date date) {
        List<DynamicObject> stages = empStageMap.get(employeeId);
        if (stages == null || date == null) {
            return null;
        }
        return stages.stream()
                .filter(stage -> stage.getDate("entrydate") != null && !stage.getDate("entrydate").after(date))
                .filter(stage -> stage.getDate("departdate") == null || !stage.getDate("departdate").before(date))
                .findFirst().orElse(null);
    }
}
