// Stand-in for the attendance base module's task parameters: it keeps what it was given.
package kd.wtc.wtbs.business.task.executor;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCTaskParam {

    private String taskCategory;
    private boolean trialTask;
    private String taskSource;
    private String taskVersion;
    private List<WTCTaskCalShardingDetail> taskShardingDetails;
    private Map<String, Object> params;

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public boolean isTrialTask() {
        return trialTask;
    }

    public void setTrialTask(boolean trialTask) {
        this.trialTask = trialTask;
    }

    public void setTaskSource(String taskSource) {
        this.taskSource = taskSource;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public void setTaskShardingDetails(List<WTCTaskCalShardingDetail> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
