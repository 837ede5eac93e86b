/*
 * Identifies a quota line detail within one cycle by employee file, quota type, cycle id, cycle
 * index and an optional extra dimension. The same five values drive equals, hashCode and the
 * underscore-joined index key used as a map key. toQFilter turns the key into a database filter
 * that ignores the extra dimension.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Objects;

import kd.bos.orm.query.QFilter;

/**
 * 额度明细在循环期维度的事务逻辑键
 */
public class DetailLogicKey {
    /**
     * 人员档案KEY
     */
    private final long attFileBoId;
    /**
     * 额度类型
     */
    private final long qtTypeId;
    /**
     * 事务周期的主循环ID
     */
    private final long cycleId;
    /**
     * 事务周期的主循环索引
     *
     * @see QTLineDetail#getPeriodNum()
     */
    private final int cycleIndex;

    /**
     * 其他维度
     */
    private final String extraDimensionKey;

    /**
     * 创建事务逻辑键
     * @param detail 额度明细
     */
    public DetailLogicKey(QTLineDetail detail) {
        // Built from a detail with no extra dimension.
        this(detail.getAttFileBoId(), detail.getQtTypeId(), detail.getpCycleId(), detail.getPeriodNum());
    }

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycleId, int cycleIndex) {
        this(attFileBoId, qtTypeId, cycleId, cycleIndex, null);
    }

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycleId, int cycleIndex, String extraDimensionKey) {
        this.attFileBoId = attFileBoId;
        this.qtTypeId = qtTypeId;
        this.cycleId = cycleId;
        this.cycleIndex = cycleIndex;
        this.extraDimensionKey = extraDimensionKey;
    }

    /**
     * 转换为过滤查询条件
     */
    public QFilter toQFilter() {
        QFilter qFilter = new QFilter("attfilebo", "=", attFileBoId)
                .and("qttype", "=", Long.valueOf(qtTypeId));

        // 仅在循环ID和循环索引均非0时，才添加循环查询条件
        if (this.cycleId != 0 && this.cycleIndex != 0) {
            qFilter.and("periodcircleid", "=", Long.valueOf(cycleId))
                    .and("periodnum", "=", Integer.valueOf(cycleIndex));
        }
        return qFilter;
    }


    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public long getCycleId() {
        return cycleId;
    }

    public int getCycleIndex() {
        return cycleIndex;
    }

    public String getExtraDimensionKey() {
        return extraDimensionKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DetailLogicKey that = (DetailLogicKey) o;
        return attFileBoId == that.attFileBoId &&
                qtTypeId == that.qtTypeId &&
                cycleId == that.cycleId &&
                cycleIndex == that.cycleIndex &&
                Objects.equals(extraDimensionKey, that.extraDimensionKey);
    }

    /**
     * 获取当前周期的indexKey
     * @return 索引（主要是map的key）
     */
    public String getIndexKey() {
        // Example: 1001, 5, 7, 3 gives "1001_5_7_3", or "1001_5_7_3_x" when the extra dimension is
        // "x".
        String base = attFileBoId + "_" + qtTypeId + "_" + cycleId + "_" + cycleIndex;
        if (extraDimensionKey != null) {
            return base + "_" + extraDimensionKey;
        }
        return base;
    }

    /**
     * 获取指定周期索引的indexKey
     * @return 索引（主要是map的key）
     */
    public String getIndexKey(int cycleIndex) {
        // Same layout, with the given index in place of the key's own, so another cycle of the
        // same type can be looked up without creating a new key.
        String base = attFileBoId + "_" + qtTypeId + "_" + cycleId + "_" + cycleIndex;
        if (extraDimensionKey != null) {
            return base + "_" + extraDimensionKey;
        }
        return base;
    }

    /**
     * 无需创建对象的indexKey工具方法，不含其他维度
     * @return 索引（主要是map的key）
     */
    public static String getIndexKey(long attFileBoId, long qtTypeId, long cycleId, long cycleIndex){
        // Leaves out the extra dimension, so it matches an instance's key only when that key's
        // extra dimension is null.
        return attFileBoId + "_" + qtTypeId + "_" + cycleId + "_" + cycleIndex;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals; changing the fields compared there must change this list too.
        return Objects.hash(attFileBoId, qtTypeId, cycleId, cycleIndex, extraDimensionKey);
    }

    @Override
    public String toString() {
        return getIndexKey();
    }

}
