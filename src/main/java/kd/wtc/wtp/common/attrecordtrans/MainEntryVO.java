/*
 * A main-field row of a transfer configuration: the field's name and property, the split table
 * suffix it is stored in, and its release status.
 */
package kd.wtc.wtp.common.attrecordtrans;

import java.io.Serializable;

public class MainEntryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String property;
    private String suffix;
    private String releaseStatus;

    public void setName(String name) {
        this.name = name;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }
}
