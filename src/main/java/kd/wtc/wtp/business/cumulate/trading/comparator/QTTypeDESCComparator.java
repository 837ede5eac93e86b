/*
 * Orders quota line details by the reverse of their quota type's position in a given id list.
 * Types missing from the list still come after the listed ones, and among themselves they stay in
 * ascending id order rather than reversed.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

/**
 * 额度类型的比较器，按照列表的逆序
 */
public class QTTypeDESCComparator implements QTLineDetailComparator {
    /**
     * 额度消除序中的索引关系
     */
    private final Map<Long, Integer> indexMap = new NullableConcurrentHashMap<>(16);

    public QTTypeDESCComparator(List<Long> qtTypeIdList) {
        // 逆序排列 （正序转逆序，求坐标的反面（即索引位）
        int idx = qtTypeIdList.size() - 1;
        for (Long typeId : qtTypeIdList) {
            indexMap.put(typeId, idx--);
        }
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        long qtTypeId1 = o1.getSrc().getQtTypeId();
        long qtTypeId2 = o2.getSrc().getQtTypeId();

        // 均在消除顺序中，按消除顺序排列 ( 此时序已逆序 )
        Integer idx1 = indexMap.get(qtTypeId1);
        Integer idx2 = indexMap.get(qtTypeId2);
        if (idx1 != null && idx2 != null) {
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
