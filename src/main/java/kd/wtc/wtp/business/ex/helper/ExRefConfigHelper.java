/*
 * Maps six exception attributes (late, leave late, arrive early, missing card, absenteeism, leave
 * early) to two groups of preset attendance items: organization-level base items and result items.
 * Both lookups go through immutable maps that are built once when the class loads. Base items and
 * the difference item are loaded as full records through one shared helper bound to the attendance
 * item entity. Result items are returned only as ids, with no query.
 */
package kd.wtc.wtp.business.ex.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;

public class ExRefConfigHelper {

    /**
     * Entity number that the shared helper is bound to, so every record this class loads comes
     * from the attendance item entity.
     */
    private static final String PAGENUMBER_ATTITEM = "wtbd_attitem";
    /**异常属性-迟到*/
    private static final Long EX_LATE_ID = PreDataExAttribute.PD_1010_S;
    /**异常属性-晚走*/
    private static final Long EX_LEAVE_LATE_ID = PreDataExAttribute.PD_1060_S;
    /**异常属性-早到*/
    private static final Long EX_ARRIVE_EARLY_ID = PreDataExAttribute.PD_1050_S;
    /**异常属性-缺卡*/
    private static final Long EX_MISS_CARD_ID = PreDataExAttribute.PD_1040_S;
    /**异常属性-旷工*/
    private static final Long EX_ABSENTEEISM_ID = PreDataExAttribute.PD_1030_S;
    /**异常属性-早退*/
    private static final Long EX_LEAVE_EARLY_ID = PreDataExAttribute.PD_1020_S;

    /**基础信息项-组织迟到*/
    private static final Long ORG_LATE_ITEM_ID = PreDataAttItem.PD_EX_1070_S;
    /**基础信息项-组织晚走*/
    private static final Long ORG_LEAVE_LATE_ITEM_ID = PreDataAttItem.PD_EX_1120_S;
    /**基础信息项-组织早到*/
    private static final Long ORG_ARRIVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1110_S;
    /**基础信息项-组织缺卡*/
    private static final Long ORG_MISS_CARD_ITEM_ID = PreDataAttItem.PD_EX_1090_S;
    /**基础信息项-组织旷工*/
    private static final Long ORG_ABSENTEEISM_ITEM_ID = PreDataAttItem.PD_EX_1100_S;
    /**基础信息项-组织早退*/
    private static final Long ORG_LEAVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1080_S;

    /**结果信息项-迟到*/
    private static final Long RESULT_LATE_ITEM_ID = PreDataAttItem.PD_EX_1010_S;
    /**结果信息项-晚走*/
    private static final Long RESULT_LEAVE_LATE_ITEM_ID = PreDataAttItem.PD_EX_1060_S;
    /**结果信息项-早到*/
    private static final Long RESULT_ARRIVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1050_S;
    /**结果信息项-缺卡*/
    private static final Long RESULT_MISS_CARD_ITEM_ID = PreDataAttItem.PD_EX_1030_S;
    /**结果信息项-旷工*/
    private static final Long RESULT_ABSENTEEISM_ITEM_ID = PreDataAttItem.PD_EX_1040_S;
    /**结果信息项-早退*/
    private static final Long RESULT_LEAVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1020_S;
    /** 差值结果信息项主键 */
    private static final Long DIFFITEMID = PreDataAttItem.PD_EX_1130_S;

    //异常属性与组织信息项映射
    private static final Map<Long, Long> ATTRIBUTE_REF_ITEM_MAP = ImmutableMapUtil.of(EX_LATE_ID, ORG_LATE_ITEM_ID,
            EX_LEAVE_LATE_ID, ORG_LEAVE_LATE_ITEM_ID, EX_ARRIVE_EARLY_ID, ORG_ARRIVE_EARLY_ITEM_ID,
            EX_MISS_CARD_ID, ORG_MISS_CARD_ITEM_ID, EX_ABSENTEEISM_ID, ORG_ABSENTEEISM_ITEM_ID,
            EX_LEAVE_EARLY_ID, ORG_LEAVE_EARLY_ITEM_ID);
    //异常属性与结果信息项映射
    private static final Map<Long, Long> ATTRIBUTE_REF_RESULT_ITEM_MAP = ImmutableMapUtil.of(EX_LATE_ID, RESULT_LATE_ITEM_ID,
            EX_LEAVE_LATE_ID, RESULT_LEAVE_LATE_ITEM_ID, EX_ARRIVE_EARLY_ID, RESULT_ARRIVE_EARLY_ITEM_ID,
            EX_MISS_CARD_ID, RESULT_MISS_CARD_ITEM_ID, EX_ABSENTEEISM_ID, RESULT_ABSENTEEISM_ITEM_ID,
            EX_LEAVE_EARLY_ID, RESULT_LEAVE_EARLY_ITEM_ID);

    /**
     * Created once at class load and shared by every static method; it is not final, so
     * reassigning it would redirect all lookups.
     */
    private static HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGENUMBER_ATTITEM);

    /**
     * Throwing here, not just keeping the constructor private, also blocks creating an instance
     * through reflection.
     */
    private ExRefConfigHelper(){
        throw new IllegalStateException("Utility class");
    }


    /**
     * 获取异常属性对应的信息项
     * @param attributeId 异常属性ID
     * @return 基础信息项
     */
    public static DynamicObject getOriItemId(long attributeId){
        // The primitive id is boxed to a Long key before the lookup. An attribute outside the six
        // mapped ones gives null here, so no query runs.
        Long oriItemId = ATTRIBUTE_REF_ITEM_MAP.get(attributeId);
        // The zero check unboxes the Long. An id that is null or 0 skips the query, and the method
        // returns null, as it does for an unmapped attribute.
        if (oriItemId != null && oriItemId != 0) {
            return helper.queryOne(oriItemId);
        }
        return null;
    }

    /**
     * Only the id is returned and nothing is loaded; an unmapped attribute gives null, which
     * callers must handle before unboxing.
     */
    public static Long getResultItemId(long attributeId) {
        return ATTRIBUTE_REF_RESULT_ITEM_MAP.get(attributeId);
    }

    /**
     * Runs a primary-key query on every call, with no caching, and returns whatever the helper
     * finds for the fixed difference item id.
     */
    public static DynamicObject getDiffItem(){
        return helper.queryOne(DIFFITEMID);
    }
}
