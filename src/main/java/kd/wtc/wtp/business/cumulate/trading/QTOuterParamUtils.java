/*
 * Converts quota line data into the usable-quota info objects from the wtbs deduction package,
 * translating the quota unit code on the way, and offers small list builders.
 * parse2AffluentUsableQuotaInfo reads from an AffluentQTLineDetail wrapper's src model plus the
 * wrapper's extra value. parse2UsableQuotaInfo reads directly from a line detail dynamic object by
 * field name. Both call convert2OuterBillUnit, so an unsupported unit aborts either conversion
 * with an exception.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public final class QTOuterParamUtils {

    public static final String ENTRY_UNIT_DAY = "A";

    public static final String ENTRY_UNIT_HOUR = "B";

    /**
     * 将额度单位（D 天、H 小时）转换为外部单据上的单位（A 天、B 小时）
     */
    public static String convert2OuterBillUnit (String qtUnit) {
        // Exact, case-sensitive match; null or any other code falls through to the exception.
        if ("D".equals(qtUnit)) {
            return ENTRY_UNIT_DAY;
        } else if ("H".equals(qtUnit)) {
            return ENTRY_UNIT_HOUR;
        }
        throw new IllegalStateException("can not support qtUnit: " + qtUnit);
    }

    public static AffluentUsableQuotaInfo parse2AffluentUsableQuotaInfo(AffluentQTLineDetail detailWrapper, String qtUnit) {
        AffluentUsableQuotaInfo info = new AffluentUsableQuotaInfo();
        // The extra value comes from the wrapper itself; all other values come from its src model.
        info.setExtraValue(detailWrapper.getExtraValue());
        info.setQtTypeId(detailWrapper.getSrc().getQtTypeId());
        info.setOwnValue(detailWrapper.getSrc().getOwnValue());
        info.setUsableValue(detailWrapper.getSrc().getUsableValue());
        info.setFreezeValue(detailWrapper.getSrc().getFreezeValue());
        info.setUsedValue(detailWrapper.getSrc().getUsedValue());
        info.setInvalidValue(detailWrapper.getSrc().getInvalidValue());
        info.setCanBeOdValue(detailWrapper.getSrc().getCanBeOdValue());
        info.setFrozenOdValue(detailWrapper.getSrc().getFrozenOdValue());
        info.setUseOdValue(detailWrapper.getSrc().getUseOdValue());
        info.setInvalidOdValue(detailWrapper.getSrc().getInvalidOdValue());

        // Unit conversion runs before the dates are set; an unsupported unit throws here and no
        // info is returned.
        info.setUnit(convert2OuterBillUnit(qtUnit));

        info.setUseStartDate(detailWrapper.getSrc().getUseStartDate());
        info.setUseEndDate(detailWrapper.getSrc().getUseEndDate());

        return info;
    }

    public static UsableQuotaInfo parse2UsableQuotaInfo(DynamicObject detail, String qtUnit) {
        UsableQuotaInfo info = new UsableQuotaInfo();
        // Reads fields by name, including description, so the passed object must carry all of
        // these properties.
        info.setQtTypeId(detail.getLong("qttype.id"));
        info.setOwnValue(detail.getBigDecimal("ownvalue"));
        info.setUsableValue(detail.getBigDecimal("usablevalue"));
        info.setFreezeValue(detail.getBigDecimal("freezevalue"));
        info.setUsedValue(detail.getBigDecimal("usedvalue"));
        info.setInvalidValue(detail.getBigDecimal("invalidvalue"));
        info.setCanBeOdValue(detail.getBigDecimal("canbeodvalue"));
        info.setFrozenOdValue(detail.getBigDecimal("frozenodvalue"));
        info.setUseOdValue(detail.getBigDecimal("useodvalue"));
        info.setInvalidOdValue(detail.getBigDecimal("invalidodvalue"));

        info.setUnit(convert2OuterBillUnit(qtUnit));

        info.setUseStartDate(detail.getDate("usestartdate"));
        info.setUseEndDate(detail.getDate("useenddate"));

        info.setDesc(detail.getString("description"));

        return info;
    }

    // 可修改的单元素list
    public static <T> List<T> modifiableSingletonList(T obj) {
        // Unlike Collections.singletonList, the returned list accepts later adds and removes.
        List<T> ts = new ArrayList<>(8);
        ts.add(obj);

        return ts;
    }

    public static <T> List<T> modifiableSingletonLinkedList(T obj) {
        // Same as modifiableSingletonList but backed by a linked list.
        List<T> ts = new LinkedList<>();
        ts.add(obj);

        return ts;
    }
}
