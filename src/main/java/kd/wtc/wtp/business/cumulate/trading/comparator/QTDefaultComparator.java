/*
 * The order of a deduction rule without sort rules: the detail whose use ends first comes first,
 * then the one created first.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTDefaultComparator implements QTLineDetailComparator {

    private final QTLineDetailComparator useEnd = new QTDateAscComparator(ele -> ele.getSrc().getUseEndDate());
    private final QTLineDetailComparator createTime = new QTDateAscComparator(ele -> ele.getSrc().getCreateTime());

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        int res = useEnd.compare(o1, o2);
        return res != 0 ? res : createTime.compare(o1, o2);
    }
}
