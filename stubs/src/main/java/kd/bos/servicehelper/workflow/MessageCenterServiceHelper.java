// Stand-in for the host platform's message centre, which delivers messages to users and cannot be
// had here: it keeps the messages it was sent, in order, and a retracted message leaves them.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());

    private MessageCenterServiceHelper() {
    }

    public static void batchSendMessages(List<MessageInfo> messages) {
        SENT.addAll(messages);
    }

    public static void retractMessage(Long messageId) {
        SENT.removeIf(message -> Objects.equals(message.getId(), messageId));
    }

    /**
     * The messages sent and not retracted so far.
     */
    public static List<MessageInfo> getSent() {
        return SENT;
    }
}
