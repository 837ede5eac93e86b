// Stand-in for the attendance base module's task concurrency control: the lock rows (key, task,
// ticket, tasktype) of the store's table of it; a category is the rows' task type.
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskConcurrencyCtrlHelper {

    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    private static final HRBaseServiceHelper ROWS = new HRBaseServiceHelper("wtbs_taskconcurrencyctrl");

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The keys already held by another task; the others are registered to {@code taskId}.
     */
    public synchronized Set<Long> getRunningKeyList(String category, List<Long> keys, long taskId, long ticket) {
        Set<Long> held = new HashSet<>();
        Set<Long> free = new LinkedHashSet<>(keys);
        for (DynamicObject row : queryByTypesAndKeys(Collections.singleton(category), keys)) {
            free.remove(row.getLong("key"));
            if (row.getLong("task") != taskId) {
                held.add(row.getLong("key"));
            }
        }
        save(free.stream().map(key -> generateDy(key, taskId, ticket, category)).toArray(DynamicObject[]::new));
        return held;
    }

    public synchronized void deleteByTaskIds(String category, List<Long> taskIds) {
        ROWS.deleteByFilter(new QFilter[]{new QFilter("tasktype", "=", category), new QFilter("task", "in", taskIds)});
    }

    public DynamicObject[] queryByTypesAndKeys(Set<String> taskTypes, List<Long> keys) {
        return ROWS.loadDynamicObjectArray(new QFilter[]{new QFilter("tasktype", "in", taskTypes),
                new QFilter("key", "in", keys)});
    }

    public DynamicObject generateDy(Long key, Long taskId, Long ticket, String taskType) {
        DynamicObject row = ROWS.generateEmptyDynamicObject();
        row.set("key", key);
        row.set("task", taskId);
        row.set("ticket", ticket);
        row.set("tasktype", taskType);
        return row;
    }

    public void save(DynamicObject[] rows) {
        ROWS.save(rows);
    }

    public void deleteByTypesAndKeys(Set<String> taskTypes, List<Long> keys) {
        ROWS.deleteByFilter(new QFilter[]{new QFilter("tasktype", "in", taskTypes), new QFilter("key", "in", keys)});
    }
}
