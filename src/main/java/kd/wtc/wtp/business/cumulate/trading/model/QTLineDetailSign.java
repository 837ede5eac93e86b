/*
 * A label row of a quota line detail.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;

/**
 * Ties one label and value text pair to a quota line detail through detailId. Nothing here limits
 * a detail to a single sign per label.
 */
public class QTLineDetailSign implements Serializable {

    private long id;
    private long detailId;
    /**
     * Label and value are free text with no checks; either may be null.
     */
    private String label;
    private String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDetailId() {
        return detailId;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
