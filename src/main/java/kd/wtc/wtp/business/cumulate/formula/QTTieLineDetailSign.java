/*
 * An extension label and value of a detail row in the form used by formulas.
 */
package kd.wtc.wtp.business.cumulate.formula;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

/**
 * Mutable through its setters, so formula code can relabel or revalue a sign without touching the
 * QTLineDetailSign it was built from.
 */
public class QTTieLineDetailSign {

    private long id;
    private long detailId;
    private String label;
    private String value;

    public QTTieLineDetailSign() {
    }

    /**
     * Takes the four fields once; later changes on either object do not reach the other.
     */
    public QTTieLineDetailSign(QTLineDetailSign src) {
        this.id = src.getId();
        this.detailId = src.getDetailId();
        this.label = src.getLabel();
        this.value = src.getValue();
    }

    /**
     * An independent copy of the four fields.
     */
    public QTTieLineDetailSign copy() {
        // The fields are primitives and immutable Strings, so copying the references is enough for
        // the copy and this object to change independently.
        QTTieLineDetailSign res = new QTTieLineDetailSign();
        res.id = this.id;
        res.detailId = this.detailId;
        res.label = this.label;
        res.value = this.value;
        return res;
    }

    public void setId(long id) {
        this.id = id;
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

    @Override
    public String toString() {
        // Prints all four fields, and a null label or value appears as the text null.
        return "QTTieLineDetailSign{id=" + id + ", detailId=" + detailId + ", label=" + label + ", value=" + value + '}';
    }
}
