/*
 * What initAttStateInfo needs to create the state row of one attendance file: the file boid and
 * the time from which re-accounting is allowed. The id of the created state row is written back.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

public class AttStateInfoInitModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private Long fileBoId;
    private Date allowReAccountTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public Date getAllowReAccountTime() {
        return allowReAccountTime;
    }

    public void setAllowReAccountTime(Date allowReAccountTime) {
        this.allowReAccountTime = allowReAccountTime;
    }
}
