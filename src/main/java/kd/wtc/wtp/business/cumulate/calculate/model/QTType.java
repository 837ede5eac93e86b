/*
 * A quota type, as a deduction rule lists it in its deduction order.
 */
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.io.Serializable;

public class QTType implements Serializable {

    private final long id;

    public QTType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "QTType{id=" + id + '}';
    }
}
