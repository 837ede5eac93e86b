/*
 * Orders quota line details by a date taken from each, earliest first; details without the date
 * come last.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.Date;
import java.util.function.Function;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTDateAscComparator implements QTLineDetailComparator {

    private final Function<AffluentQTLineDetail, Date> keyGetter;

    public QTDateAscComparator(Function<AffluentQTLineDetail, Date> keyGetter) {
        this.keyGetter = keyGetter;
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        Date d1 = keyGetter.apply(o1);
        Date d2 = keyGetter.apply(o2);
        if (d1 == null || d2 == null) {
            return d1 == null ? (d2 == null ? 0 : 1) : -1;
        }
        return d1.compareTo(d2);
    }
}
