/*
 * A comparator of pooled quota line details, as DetailComparatorPackage chains them.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.Comparator;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public interface QTLineDetailComparator extends Comparator<AffluentQTLineDetail> {

    default int compareLongAsc(long a, long b) {
        return Long.compare(a, b);
    }
}
