// Stand-in for the attendance base module's calculation shard of one attendance file.
package kd.wtc.wtbs.business.task.sharding.std;

public class WTCTaskCalShardingDetail {

    private final long attFileBoId;

    public WTCTaskCalShardingDetail(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }
}
