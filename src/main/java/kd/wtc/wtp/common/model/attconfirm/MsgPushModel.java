/*
 * The message a push sends: its channel ("mcenter" is the system message centre), the message
 * template's id and the content.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

public class MsgPushModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgChannel;
    private String msgTemplate;
    private ILocaleString msgContent;

    public String getMsgChannel() {
        return msgChannel;
    }

    public void setMsgChannel(String msgChannel) {
        this.msgChannel = msgChannel;
    }

    public String getMsgTemplate() {
        return msgTemplate;
    }

    public void setMsgTemplate(String msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    public ILocaleString getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(ILocaleString msgContent) {
        this.msgContent = msgContent;
    }
}
