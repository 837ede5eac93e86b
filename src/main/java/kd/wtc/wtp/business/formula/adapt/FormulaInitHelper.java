package kd.wtc.wtp.business.formula.adapt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.common.formula.AttCalItem;
import kd.wtc.wtp.common.formula.AttFormula;
import kd.wtc.wtp.common.formula.AttFunction;
import kd.wtc.wtp.common.formula.AttResultItem;

/**
 * Loads what formulas need from their configurations: the formula configs (wtp_formulaset: name, execute
 * code, the calc items and functions it uses by unique code, its result item and export items), the calc
 * items, the custom functions (hr_function, by unique code) and the result items (attendance items).
 */
public final class FormulaInitHelper {

    private static final HRBaseServiceHelper FORMULA_HELPER = new HRBaseServiceHelper("wtp_formulaset");
    private static final HRBaseServiceHelper ATTITEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");
    private static final HRBaseServiceHelper FIELD_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private static final HRBaseServiceHelper FUNCTION_HELPER = new HRBaseServiceHelper("hr_function");

    /**
     * Attendance items are numbers of length 19 and scale 6, as the formula setup offers them.
     */
    private static final int DATA_LENGTH = 19;
    private static final int SCALE = 6;
    private static final String ROUNDING_MODE = "HALF_UP";

    private FormulaInitHelper() {
    }

    /**
     * The formulas of the ids; puts the unique codes of the calc items and functions they use and the ids
     * of their result items into {@code needInitMap} under "calItemUnicodeSet", "functionUnicodeSet" and
     * "resultItemUnicodeSet" (empty sets when there is none).
     */
    public static Map<Long, AttFormula> initFormulaCommon(Set<Long> formulaIds, Map<String, Object> needInitMap,
                                                          String scene) {
        Map<Long, AttFormula> formulas = new HashMap<>(formulaIds.size());
        Set<String> calItemUnicodeSet = new HashSet<>(16);
        Set<String> functionUnicodeSet = new HashSet<>(16);
        Set<Long> resultItemIdSet = new HashSet<>(16);
        for (DynamicObject config : FORMULA_HELPER.loadDynamicObjectArray(formulaIds.toArray())) {
            Set<Long> resultItemIds = new HashSet<>(1);
            if (WTCStringUtils.isNotEmpty(config.getString("resultitemid"))) {
                resultItemIds.add(Long.parseLong(config.getString("resultitemid")));
            }
            Set<Long> exportItemIds = new HashSet<>(4);
            config.getDynamicObjectCollection("exportentry").forEach(row -> exportItemIds.add(row.getLong("exportitem.id")));
            AttFormula formula = new AttFormula(config.getLong("id"), config.getString("name"),
                    config.getString("executecode"), unicodes(config, "calitementry"), unicodes(config, "functionentry"),
                    resultItemIds, exportItemIds);
            formulas.put(formula.getId(), formula);
            calItemUnicodeSet.addAll(formula.getDependedCalItemUnicodeSet());
            functionUnicodeSet.addAll(formula.getDependedFuncUnicodeSet());
            resultItemIdSet.addAll(resultItemIds);
        }
        needInitMap.put("calItemUnicodeSet", calItemUnicodeSet);
        needInitMap.put("functionUnicodeSet", functionUnicodeSet);
        needInitMap.put("resultItemUnicodeSet", resultItemIdSet);
        return formulas;
    }

    private static Set<String> unicodes(DynamicObject config, String entry) {
        Set<String> unicodes = new HashSet<>(16);
        config.getDynamicObjectCollection(entry).forEach(row -> unicodes.add(row.getString("uniquecode")));
        return unicodes;
    }

    /**
     * The calc items of the unique codes, by unique code: an item that retrieval typed, or an attendance
     * item (a number, or an object for an accumulation item). Any other code has no item.
     */
    public static Map<String, AttCalItem> initCalItem(Map<String, WTCDataTypeEnum> unicodeDataType,
                                                      Set<String> calItemUnicodes) {
        Map<String, AttCalItem> calItems = new HashMap<>(calItemUnicodes.size());
        for (String unicode : calItemUnicodes) {
            WTCDataTypeEnum dataType = unicodeDataType.get(unicode);
            DynamicObject source;
            if (dataType != null) {
                source = FIELD_HELPER.loadDynamicObject(new QFilter("uniquecode", "=", unicode));
            } else if (FormulaCalcUtils.isAttItemCode(unicode)) {
                dataType = FormulaCalcUtils.isAccumulationCode(unicode) ? WTCDataTypeEnum.OBJECT : WTCDataTypeEnum.NUMBER;
                source = ATTITEM_HELPER.loadSingle(FormulaCalcUtils.getAttItemBoIdByCode(unicode));
            } else {
                continue;
            }
            String name = source == null ? unicode : source.getString("name");
            calItems.put(unicode, new AttCalItem(unicode, name, dataType, SCALE, DATA_LENGTH, ROUNDING_MODE));
        }
        return calItems;
    }

    /**
     * The custom functions of the unique codes, by unique code; a code with no function is left out.
     */
    public static Map<String, AttFunction> initFunction(Set<String> functionUnicodes) {
        Map<String, AttFunction> functions = new HashMap<>(functionUnicodes.size());
        for (DynamicObject function : FUNCTION_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("uniquecode", "in", functionUnicodes)})) {
            functions.put(function.getString("uniquecode"), new AttFunction(function.getString("name"),
                    function.getString("executecode"), function.getString("importpackages")));
        }
        return functions;
    }

    /**
     * The result items of the attendance item ids, by id, with the unique codes the formula setup gives
     * them.
     */
    public static Map<Long, AttResultItem> initResultItem(Set<Long> resultItemIds, String scene) {
        Map<Long, AttResultItem> resultItems = new HashMap<>(resultItemIds.size());
        for (DynamicObject attItem : ATTITEM_HELPER.loadDynamicObjectArray(resultItemIds.toArray())) {
            boolean accumulation = attItem.getBoolean("isaccumulation");
            String uniqueCode = (accumulation ? "FM$B$wtbd_attitem$accmt$" : "FM$B$wtbd_attitem$") + attItem.getLong("id");
            resultItems.put(attItem.getLong("id"), new AttResultItem(uniqueCode, attItem.getString("name"),
                    accumulation ? WTCDataTypeEnum.OBJECT : WTCDataTypeEnum.NUMBER, SCALE, DATA_LENGTH, ROUNDING_MODE));
        }
        return resultItems;
    }
}
