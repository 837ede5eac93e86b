// Stand-in for the attendance base module's task-based upgrade: the host runs an upgrade as a one-off
// job (getJobId) on a schedule (getScheduleId); here the host entry runs that job's process() at once.
package kd.wtc.wtbs.business.task.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    /**
     * The host entry: runs the upgrade job and returns whether it succeeded.
     */
    public boolean execute() {
        LOG.info("upgrade job {} (schedule {}) starts", getJobId(), getScheduleId());
        boolean success = process();
        LOG.info("upgrade job {} ends, success {}", getJobId(), success);
        return success;
    }
}
