/*
 * One message of a coordination operation: its title, text and level (error or warn).
 */
package kd.wtc.wtp.business.newcoordination.model;

import java.io.Serializable;

public class CoordinationFailMsg implements Serializable {

    private final String title;
    private final String msg;
    private final String level;

    public CoordinationFailMsg(String title, String msg, String level) {
        this.title = title;
        this.msg = msg;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
