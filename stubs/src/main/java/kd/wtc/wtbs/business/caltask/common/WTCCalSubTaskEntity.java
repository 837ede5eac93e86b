// Stand-in for the attendance base module's calculation sub-task: the task id and its own id.
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;

public class WTCCalSubTaskEntity implements Serializable {

    private Long taskId;
    private Long id;

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
