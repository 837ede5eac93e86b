// Stand-in for the attendance base module's task concurrency control: an in-process registry of
// the keys each task holds, per category.
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
}
