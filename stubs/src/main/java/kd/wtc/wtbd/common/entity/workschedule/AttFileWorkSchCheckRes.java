// Stand-in for the attendance base data's result of checking one file's work schedules.
package kd.wtc.wtbd.common.entity.workschedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttFileWorkSchCheckRes implements Serializable {

    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }
}
