/*
 * Prepares the inputs a formula engine needs from a list of attendance formulas and lookup maps
 * the caller has already loaded. It builds per-parameter maps of fetched data values, value
 * objects for each referenced calc item and result item, custom function objects, formula objects,
 * and id maps that link formulas to attendance items and result items. Every method walks each
 * formula's dependency sets (calc item unicodes, function unicodes, result item ids) and resolves
 * them against the maps passed in, keeping no state between calls. A calc item unicode missing
 * from its map raises KDBizException, except in a formula whose code contains a for loop, where
 * that item is skipped.
 */
package kd.wtc.wtp.business.formula.adapt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.cal.vo.FormulaVO;
import kd.hr.hbp.business.service.formula.cal.vo.FunctionVO;
import kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.provider.DataProviderUtil;
import kd.wtc.wtp.common.formula.AttCalItem;
import kd.wtc.wtp.common.formula.AttFormula;
import kd.wtc.wtp.common.formula.AttFunction;
import kd.wtc.wtp.common.formula.AttResultItem;

public class FormulaParamUtil {

    /**
     * for循环代码的关键字
     */
    private static final String FOR_LOOP_KEY = "for(int";

    /**
     * 判断是否为 for循环代码
     *
     * @param executeCode 执行代码
     * @return 是否为 for循环代码
     */
    private static boolean isForLoopCode(String executeCode) {
        // Null code counts as non-loop code, so a missing calc item in such a formula always
        // throws.
        if (executeCode == null) {
            return false;
        }
        // Whitespace is stripped first so spacing variants still match: "for (int i = 0;" becomes
        // "for(inti=0;", which contains the key. Only loops whose declared type is int match, so
        // an enhanced loop such as "for (String s : x)" is not treated as loop code.
        String executeCodeTrim = executeCode.replaceAll("\\s+", "");
        return executeCodeTrim.contains(FOR_LOOP_KEY);
    }

    /**
     * 取数项目不存在时的处理逻辑：
     * for循环代码 -> 跳过
     * 其他代码 -> 抛异常
     *
     * @param attCalItem 取数项目
     * @param calItemUnicode 取数项目唯一标识
     * @param isForLoop 是否为for循环代码
     */
    private static void validateCalItemExists(AttCalItem attCalItem, String calItemUnicode, boolean isForLoop) {
        // When the item is present this returns without effect. In the loop case it also returns
        // without throwing, so callers must still test for null themselves.
        if (attCalItem == null) {
            if (isForLoop) { // 跳过for循环
                return;
            }
            // The {0} placeholder in the localized message is filled with the unicode that could
            // not be resolved.
            String message = ResManager.loadKDString("公式中所使用唯一标识“{0}”，取数项目中未找到。",
                    "FormulaParamUtil_0", "wtc-wtp-business", calItemUnicode );
            throw new KDBizException(message);
        }
    }

    /**
     *
     * 初始化公式用到的所有参数数据
     *
     * @return key-参数ID，value-map{key：取数项编码，value：取数结果值}
     */
    public static Map<String, Map<String, Object>> getParamIdToParamMap(Map<String, Object> contextMap,
                                                                       List<AttFormula> formulaList, RetrievalAttFileDateDimension dimension,
                                                                       Map<String, WTCDataTypeEnum> unicodeDataType,
                                                                       List<String> paramIdList, Map<String, AttCalItem> calItemInitMap,
                                                                       Map<String, DataProvider> dataProviderMap,
                                                                       WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin) {
        //初始化id与参数的对应关系
        Map<String, Map<String, Object>> paramIdToParamMap = Maps.newHashMapWithExpectedSize(paramIdList.size());
        // The paramId is never passed to the data fetch, so every parameter map is filled by
        // identical getData calls. With N parameter ids and M total dependencies, getData runs N×M
        // times.
        for (String paramId : paramIdList) {
            //初始化参数
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramIdToParamMap.put(paramId, paramMap);
            // An item used by several formulas is fetched again for each formula, and the later
            // put overwrites the earlier value under the same unique code.
            for (AttFormula attFormula : formulaList) {
                //获取根据该公式参与运算的取数项目
                Set<String> dependedCalItemUnicodeSet = attFormula.getDependedCalItemUnicodeSet();
                // The loop check is made per formula, so the same missing unicode can be skipped
                // for one formula and throw for another. A throw aborts the whole call and
                // discards the maps filled so far.
                boolean isForLoop = isForLoopCode(attFormula.getExecuteCode()); // 是否为for循环代码
                for (String calItemUnicode : dependedCalItemUnicodeSet) {
                    //获取取数项目
                    AttCalItem attCalItem = calItemInitMap.get(calItemUnicode);
                    validateCalItemExists(attCalItem, calItemUnicode, isForLoop); // 取数项目不存在时的处理逻辑
                    if (attCalItem == null) { // for循环中取数项目可能不存在，继续处理其他取数项目
                        continue;
                    }
                    //取值
                    String uniqueCode = attCalItem.getUniqueCode();
                    // The key is the item's own unique code rather than the dependency unicode,
                    // matching the key setCalItemVO uses for its map.
                    Object data = DataProviderUtil.getData(uniqueCode, contextMap, dimension, unicodeDataType, dataProviderMap, extPlugin);
                    //放入map
                    paramMap.put(uniqueCode, data);
                }
            }
        }
        return paramIdToParamMap;
    }

    /**
     * 获取每个公式使用的取数项目对应的考勤项目bo的id
     *
     * @return key-公式id，value-考勤项目bo的id集合
     */
    public static Map<Long, Set<Long>> getUsedAttItemId(List<AttFormula> formulaList, Map<String, AttCalItem> calItemInitMap) {
        // Every formula gets an entry, holding an empty set when none of its items resolve to an
        // attendance item.
        Map<Long, Set<Long>> formulaId2UsedAttItemIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttFormula attFormula : formulaList) {
            //根据公式获取参与公式运行的取数项目
            Set<String> dependedCalItemUnicodeSet = attFormula.getDependedCalItemUnicodeSet();
            Set<Long> usedAttItemIdSet = Sets.newHashSetWithExpectedSize(16);
            boolean isForLoop = isForLoopCode(attFormula.getExecuteCode()); // 是否为for循环代码
            // The set is registered before it is filled and is then filled in place. A formula
            // with a duplicate id replaces the earlier formula's entry.
            formulaId2UsedAttItemIdMap.put(attFormula.getId(), usedAttItemIdSet);
            for (String calItemUnicode : dependedCalItemUnicodeSet) {
                AttCalItem attCalItem = calItemInitMap.get(calItemUnicode);
                validateCalItemExists(attCalItem, calItemUnicode, isForLoop); // 取数项目不存在时的处理逻辑
                if (attCalItem == null) { // for循环中取数项目可能不存在，继续处理其他取数项目
                    continue;
                }
                String uniqueCode = attCalItem.getUniqueCode();
                //获取考勤项目bo的ID
                Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
                // A result of -1 means the code has no attendance item, so that code is left out
                // of the set.
                if (attItemBoId != -1L) {
                    usedAttItemIdSet.add(attItemBoId);
                }
            }
        }
        return formulaId2UsedAttItemIdMap;
    }

    /**
     * 生成公式中需要的自定义函数对象
     */
    public static List<FunctionVO> genFunctionVOList(Map<String, AttFunction> functionInitMap, List<AttFormula> formulaList) {
        // One FunctionVO is added per dependency per formula without de-duplication, so a function
        // used by two formulas appears twice in the list.
        List<FunctionVO> list = new ArrayList<>();
        for (AttFormula attFormula : formulaList) {
            Set<String> dependedFuncUnicodeSet = attFormula.getDependedFuncUnicodeSet();
            for (String funcUnicode : dependedFuncUnicodeSet) {
                AttFunction attFunction = functionInitMap.get(funcUnicode);
                // Unlike calc items, a missing function always throws, whether or not the formula
                // contains loop code. The message carries both the formula name and the function
                // unicode.
                if (null == attFunction) {
                    String message = ResManager.loadKDString("公式配置“{0}”所使用函数id“{1}”不存在，请前往HR通用服务/函数配置确认函数是否被删除，或修改配置保存后重新核算。",
                            "FormulaParamUtil_1", "wtc-wtp-business", attFormula.getName(), funcUnicode );
                    throw new KDBizException(message);
                }
                FunctionVO functionVO = new FunctionVO();
                functionVO.setName(attFunction.getName());
                functionVO.setExecuteCode(attFunction.getExecuteCode());
                functionVO.setImportPackages(attFunction.getImportPackages());
                list.add(functionVO);
            }
        }
        return list;
    }

    /**
     * 生成动态javaBean代码对象vo组，key为uniqueCode，value为vo对象
     */
    public static Map<String, CalItemVO> genUniqueCodeCalItemMap(Map<String, AttCalItem> calItemInitMap, Map<Long, AttResultItem> resultItemInitMap, List<AttFormula> formulaList) {
        // Calc items are added first and result items second. A result item whose unique code
        // equals a calc item key therefore replaces that calc item's value object.
        Map<String, CalItemVO> uniqueCodeCalItemMap = Maps.newHashMapWithExpectedSize(16);
        setCalItemVO(calItemInitMap, formulaList, uniqueCodeCalItemMap);
        setResultItemVo(resultItemInitMap, formulaList, uniqueCodeCalItemMap);
        return uniqueCodeCalItemMap;
    }

    private static void setResultItemVo(Map<Long, AttResultItem> resultItemInitMap, List<AttFormula> formulaList, Map<String, CalItemVO> uniqueCodeCalItemMap) {
        for (AttFormula attFormula : formulaList) {
            Set<Long> dependedResultItemIdSet = attFormula.getDependedResultItemIdSet();
            for (Long resultItemId : dependedResultItemIdSet) {
                // Every depended result item id must be present in resultItemInitMap, because the
                // entry is dereferenced directly without a null check.
                AttResultItem resultItem = resultItemInitMap.get(resultItemId);
                CalItemVO resultItemVO = new CalItemVO();
                resultItemVO.setUniqueCode(resultItem.getUniqueCode());
                resultItemVO.setName(resultItem.getName());
                // Only the type value of the data type enum is copied, and scale, length and
                // rounding mode are carried over unchanged. The calc item branch below copies the
                // same fields.
                resultItemVO.setDataType(resultItem.getDataType().getType());
                //精度
                resultItemVO.setScale(resultItem.getScale());
                //长度
                resultItemVO.setDataLength(resultItem.getDataLength());
                //舍入方式
                resultItemVO.setRoundingMode(resultItem.getRoundingMode());
                // The key is the result item's own unique code. This map is shared with the calc
                // items added earlier.
                uniqueCodeCalItemMap.put(resultItem.getUniqueCode(), resultItemVO);
            }
        }
    }

    private static void setCalItemVO(Map<String, AttCalItem> calItemInitMap, List<AttFormula> formulaList, Map<String, CalItemVO> uniqueCodeCalItemMap) {
        for (AttFormula attFormula : formulaList) {
            Set<String> dependedCalItemUnicodeSet = attFormula.getDependedCalItemUnicodeSet();
            boolean isForLoop = isForLoopCode(attFormula.getExecuteCode()); // 是否为for循环代码
            for (String calItemUnicode : dependedCalItemUnicodeSet) {
                AttCalItem attCalItem = calItemInitMap.get(calItemUnicode);
                validateCalItemExists(attCalItem, calItemUnicode, isForLoop); // 取数项目不存在时的处理逻辑
                if (attCalItem == null) { // for循环中取数项目可能不存在，继续处理其他取数项目
                    continue;
                }
                CalItemVO calItemVO = new CalItemVO();
                calItemVO.setUniqueCode(attCalItem.getUniqueCode());
                calItemVO.setName(attCalItem.getName());
                calItemVO.setDataType(attCalItem.getDataType().getType());
                calItemVO.setScale(attCalItem.getScale());
                calItemVO.setDataLength(attCalItem.getDataLength());
                calItemVO.setRoundingMode(attCalItem.getRoundingMode());
                // The key is attCalItem.getUniqueCode(), not the dependency unicode taken from
                // the formula, so it matches the keys of the parameter maps.
                uniqueCodeCalItemMap.put(attCalItem.getUniqueCode(), calItemVO);
            }
        }
    }

    /**
     * Formula提取
     */
    public static List<FormulaVO> genFormulaVOList(List<AttFormula> formulaList) {
        // One FormulaVO is created per formula in list order, with the id converted to its String
        // form for the engine.
        List<FormulaVO> list = new ArrayList<>(10);
        for (AttFormula attFormula : formulaList) {
            FormulaVO formulaVO = new FormulaVO();
            formulaVO.setName(attFormula.getName());
            formulaVO.setId(String.valueOf(attFormula.getId()));
            formulaVO.setExecuteCode(attFormula.getExecuteCode());
            list.add(formulaVO);
        }
        return list;
    }


    /**
     * 获取公式参与运行的结果项目id集合
     *
     * @param formulaList         公式
     * @return 公式参与运行的结果项目
     */
    public static Set<Long> getUsedResultItemId(List<AttFormula> formulaList) {
        // This is the union over all formulas, so an id shared by several formulas appears once.
        Set<Long> usedResultItemIdList = Sets.newHashSetWithExpectedSize(16);
        for (AttFormula attFormula : formulaList) {
            Set<Long> dependedResultItemIdSet = attFormula.getDependedResultItemIdSet();
            usedResultItemIdList.addAll(dependedResultItemIdSet);
        }
        return usedResultItemIdList;
    }

    /**
     * 获取所有结果项目（结果项和导出项）到公式id的映射，一个公式可以有多个导出项。
     *
     * @return 结果项目id为key，公式id为value
     */
    public static Map<Long, Long> getResultAttItemId2FormulaIdMap(List<AttFormula> formulaIdList, Map<Long, AttResultItem> resultItemInitMap) {
        // Each result item maps to a single formula id. If two formulas reference the same item,
        // the one later in the list wins.
        Map<Long, Long> resultAttItemId2FormulaIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttFormula attFormula : formulaIdList) {
            //获取根据该公式参与运行的结果项目
            Set<Long> dependedResultItemIdSet = attFormula.getDependedResultItemIdSet();
            for (Long resultItemId : dependedResultItemIdSet) {
                // Dependencies are written before export items for the same formula. An export
                // item id that was already written by another formula is reassigned to this
                // formula.
                resultAttItemId2FormulaIdMap.put(resultItemId, attFormula.getId());
            }
            //获取该公式的导出项
            Set<Long> exportItemIdSet = attFormula.getExportItemIdSet();
            // Empty export sets are skipped. One formula can map several export items to its id.
            if (CollectionUtils.isNotEmpty(exportItemIdSet)) {
                exportItemIdSet.forEach(exportItemId -> {
                    Long l = resultAttItemId2FormulaIdMap.put(exportItemId, attFormula.getId());
                });
            }
        }
        return resultAttItemId2FormulaIdMap;
    }


}
