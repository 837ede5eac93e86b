/*
 * An attendance-item row of a transfer configuration: the item's name and boid, the property it
 * is stored in, the split table suffix, and its release status.
 */
package kd.wtc.wtp.common.attrecordtrans;

import java.io.Serializable;

public class ItemEntryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long attItemBoId;
    private String property;
    private String suffix;
    private String releaseStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttItemBoId(long attItemBoId) {
        this.attItemBoId = attItemBoId;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }
}
