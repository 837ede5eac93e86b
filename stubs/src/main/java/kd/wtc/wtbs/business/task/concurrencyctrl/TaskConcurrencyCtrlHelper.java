// Stand-in for the attendance base module's task concurrency control: an in-process registry of
// the keys each task holds, per category, and the lock rows (key, task, ticket, tasktype) that
// callers keep in the store's table of it.
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskConcurrencyCtrlHelper {

    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    /**
     * category -> key -> the task holding it.
     */
    private final Map<String, Map<Long, Long>> running = new HashMap<>();

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The keys already held by another task; the others are registered to {@code taskId}.
     */
    public synchronized Set<Long> getRunningKeyList(String category, List<Long> keys, long taskId, long ticket) {
        Map<Long, Long> holders = running.computeIfAbsent(category, k -> new HashMap<>());
        Set<Long> held = new HashSet<>();
        for (Long key : keys) {
            Long holder = holders.putIfAbsent(key, taskId);
            if (holder != null && holder != taskId) {
                held.add(key);
            }
        }
        return held;
    }

    public synchronized void deleteByTaskIds(String category, List<Long> taskIds) {
        Map<Long, Long> holders = running.get(category);
        if (holders != null) {
            holders.values().removeIf(taskIds::contains);
        }
    }

    private static final HRBaseServiceHelper ROWS = new HRBaseServiceHelper("wtbs_taskconcurrencyctrl");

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
