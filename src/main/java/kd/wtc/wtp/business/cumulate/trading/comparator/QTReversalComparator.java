/*
 * Reverses another quota line detail comparator.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

/**
 * Negating the inner result turns its order around: where the inner comparator returns -1 for the
 * earlier of two details, this returns 1, so that detail sorts later.
 */
public class QTReversalComparator implements QTLineDetailComparator {

    private final QTLineDetailComparator inner;

    public QTReversalComparator(QTLineDetailComparator inner) {
        this.inner = inner;
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        return -inner.compare(o1, o2);
    }
}
