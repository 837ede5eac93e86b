// Stand-in for the attendance base module's result of a transfer step: the stored ids and the
// failure message of each failed id.
package kd.wtc.wtbs.common.transfer.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransferOpResultVo {

    private final Set<Object> successIds;
    private final Map<Long, String> failMap;

    public TransferOpResultVo() {
        this(null, null);
    }

    public TransferOpResultVo(Set<Object> successIds, Map<Long, String> failMap) {
        this.successIds = successIds == null ? new HashSet<>() : successIds;
        this.failMap = failMap == null ? new HashMap<>() : failMap;
    }

    public Set<Object> getSuccessIds() {
        return successIds;
    }

    public Map<Long, String> getFailMap() {
        return failMap;
    }
}
