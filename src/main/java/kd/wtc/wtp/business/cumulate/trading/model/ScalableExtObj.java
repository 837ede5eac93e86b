/*
 * Stores extension attributes in two tiers: the first few keys go into a small array of key-value
 * tuples, and once that array is full every entry moves into a map that then serves all reads and
 * writes. Reads check the array first and then the map; writes go straight to the map once it
 * exists. Calling getExtAttributes also forces the move, so after it the array is gone and only
 * the map is used.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtbs.common.model.Extendable;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public abstract class ScalableExtObj implements Extendable {

    /**
     * 快速暂存Key的默认数量。
     */
    private static final int fastStoreSize = 4;

    // 快速访问数组，仅用来存放快速Key
    private Tuple<String, Object>[] fastHolder = null;

    // 慢速Map，存放其它Key
    private Map<String, Object> holder;

    /**
     * 扩张Map慢区。
     */
    private void expandHolder() {
        // Fast-tier entries are copied into the map and the array is dropped, so afterwards only
        // the map holds entries and lookups never see stale array values.
        if (holder == null) {
            holder = new NullableConcurrentHashMap<>(16);
        }
        if (fastHolder != null) {
            for (Tuple<String, Object> tuple : fastHolder) {
                if (tuple != null) {
                    holder.put(tuple.getKey(), tuple.getValue());
                }
            }
            // 释放快速区
            fastHolder = null;
        }
    }

    @Override
    public Map<String, Object> getExtAttributes() {
        // Returns live storage; callers writing to it go straight into the map, since the fast
        // tier no longer exists after this call.
        if (holder == null) {
            this.expandHolder();
        }
        return holder;
    }

    @Override
    public <T> T getExtAttribute(String key) {
        // 快速区查询
        if (fastHolder != null) {
            for (Tuple<String, Object> tuple : fastHolder) {
                if (tuple != null && WTCStringUtils.equals(tuple.getKey(), key)) {
                    return (T) tuple.getValue();
                }
            }
        }

        // 慢速区查询
        if (holder != null) {
            return (T) holder.get(key);
        } else {
            return null;
        }
    }

    @Override
    public void setExtAttribute(String key, Object value) {
        if (holder != null) {
            // 已扩张
            holder.put(key, value);
            return;
        }

        // 尝试添加到快速区
        if (fastHolder != null) {
            // One pass both finds the first free slot and looks for the key, so an existing key is
            // overwritten in place rather than stored again in a free slot.
            int emptySlot = -1;
            for (int i = 0; i < fastHolder.length; i++) {
                Tuple<String, Object> tuple = fastHolder[i];
                if (tuple == null && emptySlot == -1) {
                    emptySlot = i;
                }
                if (tuple != null && WTCStringUtils.equals(tuple.getKey(), key)) {
                    // 已存在的情况，覆盖
                    fastHolder[i] = new Tuple<>(key, value);
                    return;
                }
            }
            // With the default size of 4, a fifth distinct key lands here: the four stored tuples
            // move into the map and the fifth is added, giving a map of five entries.
            if (emptySlot == -1) {
                expandHolder();
                holder.put(key, value);
            } else {
                fastHolder[emptySlot] = new Tuple<>(key, value);
            }

        } else {
            // 尝试创建快速区
            fastHolder = new Tuple[fastStoreSize()];
            fastHolder[0] = new Tuple<>(key, value);
        }
    }

    /**
     * 全量拷贝ExtAttribute
     */
    public void copyAllExtAttribute(ScalableExtObj extObj) {
        if (extObj.fastHolder != null) {
            for (Tuple<String, Object> tuple : extObj.fastHolder) {
                if (tuple != null) {
                    this.setExtAttribute(tuple.getKey(), tuple.getValue());
                }
            }
        }

        // getExtAttributes creates the map when needed, moving this object's own fast entries in
        // first, so the source's map entries are merged on top of what is already here.
        if (extObj.holder != null) {
            getExtAttributes().putAll(extObj.holder);
        }
    }

    public int size() {
        int size = 0;
        // Counts the filled array slots while the array exists, otherwise the map size; the two
        // tiers never hold entries at the same time.
        if (fastHolder != null) {
            for (Tuple<String, Object> tuple : fastHolder) {
                if (tuple != null) {
                    size++;
                }
            }
            return size;
        } else {
            return holder != null ? holder.size() : 0;
        }
    }

    /**
     * 返回快速暂存象限大小，默认为4。若子类需要保存更少的key，可以适当降低此值。若需要保存更多的key，可以适当增加。
     */
    protected int fastStoreSize() {
        return fastStoreSize;
    }
}
