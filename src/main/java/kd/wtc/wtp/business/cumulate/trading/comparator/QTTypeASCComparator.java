/*
 * Orders quota line details by the position of their quota type in a given id list, with unlisted
 * types placed after all listed ones in ascending id order.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

/**
 * 额度类型的比较器，按照列表顺序，升序。
 */
public class QTTypeASCComparator implements QTLineDetailComparator {
    /**
     * 额度消除序中的索引关系
     */
    private final Map<Long, Integer> indexMap = new NullableConcurrentHashMap<>(16);

    public QTTypeASCComparator(List<Long> qtTypeIdList) {
        int idx = 0;
        for (Long typeId : qtTypeIdList) {
            // If an id appears twice, the later put wins, so that id takes its last position in
            // the list.
            indexMap.put(typeId, idx++);
        }
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        long qtTypeId1 = o1.getSrc().getQtTypeId();
        long qtTypeId2 = o2.getSrc().getQtTypeId();

        // 均在消除顺序中，按消除顺序排列
        Integer idx1 = indexMap.get(qtTypeId1);
        Integer idx2 = indexMap.get(qtTypeId2);
        if (idx1 != null && idx2 != null) {
            // Example: for list [30, 10, 20], types 20 and 10 give 2 - 1 = 1, so type 10 sorts
            // first; a type not in the list sorts after all three.
            return idx1 - idx2;
        }

        // 在消除顺序中的排在前面
        if (idx1 != null) {
            return -1;
        }
        if (idx2 != null) {
            return 1;
        }
        // 均不在消除顺序中，按id升序排列
        return compareLongAsc(qtTypeId1, qtTypeId2);
    }
}
