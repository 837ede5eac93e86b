// Stand-in for the attendance base module's result of metadata generation: success, or an error
// with its messages.
package kd.wtc.wtbs.common.meta;

import java.util.ArrayList;
import java.util.List;

public class MetadataGenResult {

    private final boolean success;
    private List<String> msgList = new ArrayList<>();

    private MetadataGenResult(boolean success) {
        this.success = success;
    }

    public static MetadataGenResult success() {
        return new MetadataGenResult(true);
    }

    public static MetadataGenResult error() {
        return new MetadataGenResult(false);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList;
    }
}
