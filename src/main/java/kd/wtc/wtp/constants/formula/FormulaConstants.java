package kd.wtc.wtp.constants.formula;

/**
 * Ids of the preset data that the formula setup reads: the scene rules (wtbd_scenerulecfg) of attendance
 * formulas and of quota formulas, the fixed calc-element categories (wtbd_scenefieldcfg) and the preset
 * quota result attendance item.
 */
public interface FormulaConstants {

    /**
     * 考勤核算公式的场景规则
     */
    long PRESET_RETRIEVALRULE_AE_1070_S = 1070L;

    /**
     * 定额公式的场景规则
     */
    long PRESET_RETRIEVALRULE_QE_1080_S = 1080L;

    /**
     * 计算要素分类：属性项结果
     */
    long CALELEMENT_OF_ATTRESULT = 1071L;

    /**
     * 计算要素分类：原生属性项
     */
    long CALELEMENT_CATEGORY_OF_ORIGINAL_ITEM = 1072L;

    /**
     * 计算要素分类：预置考勤项目
     */
    long CALELEMENT_CATEGORY_OF_PRESET_ITEM = 1073L;

    /**
     * 计算要素分类：自定义考勤项目
     */
    long CALELEMENT_CATEGORY_OF_CUSTOM_ITEM = 1074L;

    /**
     * 计算要素分类：恒定参数
     */
    long CALELEMENT_CATEGORY_OF_CONSTPARAM = 1075L;

    /**
     * 计算要素分类：累计项
     */
    long CALELEMENT_CATEGORY_OF_ACCUMULATION = 1076L;

    /**
     * 预置的定额结果属性项
     */
    long PRESET_QT_RESULTITEM_ID = 3101L;
}
