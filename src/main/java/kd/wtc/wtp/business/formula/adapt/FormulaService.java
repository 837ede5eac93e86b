/*
 * Caches attendance formulas together with the calc items, functions and result items they
 * reference, and runs them through the HR middle-platform calc service for one archive and one
 * date at a time. Formula ids enter through addFormulaIds or the id-set constructor. initFormula
 * loads only formulas not yet cached, runs a retrieval pass over the dimensions registered so far
 * to learn each calc item's data type, and fills the item caches. invokeFormula picks the
 * dimension registered for the archive and date, builds a CalAllParamVO from the caches through
 * genParamVo, and reuses a parser pair cached per formula-id sequence. All cached state lives in
 * this instance and only grows.
 */
package kd.wtc.wtp.business.formula.adapt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.formula.cal.service.DefaultHRMPCalcService;
import kd.hr.hbp.business.service.formula.cal.template.FormulaParse;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultDetailVO;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.common.formula.AttCalItem;
import kd.wtc.wtp.common.formula.AttFormula;
import kd.wtc.wtp.common.formula.AttFunction;
import kd.wtc.wtp.common.formula.AttResultItem;

/**
 * Each instance owns its caches. The getters hand out the live maps, so anything a caller puts
 * into them is seen by later initialisation and calculation.
 */
public class FormulaService {

    private static final Log LOG = LogFactory.getLog(FormulaService.class);

    /**
     * 考勤公式id->考勤公式
     */
    private Map<Long, AttFormula> formulaInitMap = new NullableConcurrentHashMap<>(16);

    /**
     * 考勤计算项唯一编码->考勤计算项
     */
    private Map<String, AttCalItem> calItemInitMap = new NullableConcurrentHashMap<>(16);

    /**
     * 考勤计算方法code->考勤计算方法
     */
    private Map<String, AttFunction> functionInitMap = new NullableConcurrentHashMap<>(16);

    /**
     * 考勤结果项id->考勤结果项
     */
    private Map<Long, AttResultItem> resultItemInitMap = new NullableConcurrentHashMap<>(16);

    /**
     * 考勤公式id集合->FormulaParse
     */
    private Map<String, Tuples.Tuple2<FormulaParse, FormulaParse>> formulaParser = new NullableConcurrentHashMap<>();
    /**
     * 公式ID -> 依赖的考勤项对象ID列表
     */
    private Map<Long, Set<Long>> formulaId2UsedAttItemIdMap = new NullableConcurrentHashMap<>(16);

    /**
     * Set by both constructors to the default config and exposed only through getFormulaConfig.
     */
    private FormulaConfig formulaConfig;

    /**
     * 自定义取值方式
     */
    private Map<String, DataProvider> dataProviderMap;

    /**
     * Proxy for extension plugins that supply data. genParamVo passes it unchanged to
     * FormulaParamUtil when formula parameters are built.
     */
    private WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin;

    /**
     * Every registered dimension, handed whole to RetrievalService when new formulas are
     * initialised. addRetrievalDimension keeps at most one entry per archive and date in this
     * list.
     */
    private final List<RetrievalAttFileDateDimension> attfileDateDimensions = new ArrayList<>();
    /**
     * Lookup index over the same dimensions that invokeFormula reads. When no entry exists for an
     * archive and date, the dimension passed on is null.
     */
    private final Map<Long/*人事档案boId*/, Map<Date, RetrievalAttFileDateDimension>> attfileDateDimensionMap = new NullableConcurrentHashMap<>();

    /**
     * Data types reported by retrieval. The map accumulates across initFormula calls, so
     * initCalItem also sees the types learned for earlier formulas.
     */
    private final Map<String/*考勤项唯一编码*/, WTCDataTypeEnum> unicodeDataType = new NullableConcurrentHashMap<>();

    //添加默认构造方法
    public FormulaService() {
        // Uses the default config and creates the data-provider plugin proxy. No formulas are
        // loaded until addFormulaIds is called.
        this.formulaConfig = FormulaConfig.defaultConfig();
        extPlugin = WTCPluginProxyFactory.create(FormulaDataProvideExtPlugin.class,
                "kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin");
    }

    public void addFormulaIds(Set<Long> formulaIdList) {
        // Uses the "SCENE_TIE" scene, which is also what the id-set constructor uses.
        addFormulaIds(formulaIdList, "SCENE_TIE");
    }

    public void addFormulaIds(Set<Long> formulaIdList, String retSCENE) {
        // A KDBizException is rethrown with its error code and its message embedded in the
        // localised text. Any other exception becomes a new KDBizException whose text carries the
        // requested id set, and the original exception only reaches the log.
        try {
            initFormula(formulaIdList, retSCENE);
        } catch (KDBizException e) {
            LOG.warn("initFormula error:", e);
            String MSG_FORMULA_INIT_EXPTION = ResManager.loadKDString("公式初始化异常：{0}", "FormulaService_1",
                    "wtc-wtp-business", new Object[] {e.getMessage()});
            throw new KDBizException(e, e.getErrorCode(), MSG_FORMULA_INIT_EXPTION);
        } catch (Exception e1) {
            LOG.warn("initFormula error1:", e1);
            String MSG_FORMULA_INIT_EXPTION = ResManager.loadKDString("公式初始化异常：{0}", "FormulaService_1",
                    "wtc-wtp-business", new Object[] {String.valueOf(formulaIdList)});
            throw new KDBizException(MSG_FORMULA_INIT_EXPTION);
        }
    }

    public Map<String, DataProvider> getDataProviderMap() {
        return dataProviderMap;
    }

    public void setDataProviderMap(Map<String, DataProvider> dataProviderMap) {
        this.dataProviderMap = dataProviderMap;
    }

    //构造公式执行服务
    public FormulaService(Set<Long> formulaIdList) {
        // Initialises immediately with the "SCENE_TIE" scene. Any failure propagates unwrapped,
        // unlike addFormulaIds.
        this.formulaConfig = FormulaConfig.defaultConfig();
        extPlugin = WTCPluginProxyFactory.create(FormulaDataProvideExtPlugin.class,
                "kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin");
        initFormula(formulaIdList, "SCENE_TIE");
    }

    //初始化公式相关值
    private void initFormula(Set<Long> formulaIdList, String retSCENE) {
        // 收集公式相关的考勤计算项
        Map<String, Object> needInitMap = Maps.newHashMapWithExpectedSize(3);
        // Drops ids already cached, so repeated or duplicate ids are loaded only once.
        Set<Long> notInitFormulaIds = formulaIdList.stream()
                .filter(e -> !formulaInitMap.containsKey(e))
                .collect(Collectors.toSet());
        if (LOG.isDebugEnabled()) {
            LOG.debug("initFormula formulaIdList={},notInitFormulaIds={},formulaInitMap={}",
                    formulaIdList, notInitFormulaIds, formulaInitMap);
        }
        // initFormulaCommon returns the new formulas and fills needInitMap with the unicode sets
        // read below under these three keys.
        formulaInitMap.putAll(FormulaInitHelper.initFormulaCommon(notInitFormulaIds, needInitMap, retSCENE));
        Set<String> calItemUnicodeSet = (Set<String>) needInitMap.get("calItemUnicodeSet");
        Set<String> functionUnicodeSet = (Set<String>) needInitMap.get("functionUnicodeSet");
        Set<Long> resultItemUnicodeSet = (Set<Long>) needInitMap.get("resultItemUnicodeSet");

        // The retrieval pass only runs when at least one formula is new. Dimensions added later do
        // not trigger it for formulas that are already cached.
        if (WTCCollections.isNotEmpty(notInitFormulaIds)) {
            RetrievalService<RetrievalAttFileDateDimension> rs = WTCAppContextHelper.getBean(RetrievalService.class);
            rs.addRetrievalDimension(attfileDateDimensions);
            // Gives the retrieval service its own copy of the unicode set rather than the set held
            // in needInitMap.
            rs.addRetrievalUnicode(new HashSet<>(calItemUnicodeSet));
            rs.retrievalData();
            unicodeDataType.putAll(rs.getUnicodeTypes());
        }

        // 初始化考勤计算项
        calItemInitMap.putAll(FormulaInitHelper.initCalItem(this.unicodeDataType, calItemUnicodeSet));

        // 初始化计算函数
        functionInitMap.putAll(FormulaInitHelper.initFunction(functionUnicodeSet));

        // 初始化结果项
        resultItemInitMap.putAll(FormulaInitHelper.initResultItem(resultItemUnicodeSet, retSCENE));

        if (LOG.isDebugEnabled()) {
            LOG.debug( //
                "initFormula result: formulaInitMap={},calItemInitMap={},functionInitMap={},resultItemInitMap={}", //
                formulaInitMap, calItemInitMap, functionInitMap, resultItemInitMap //
            );
        }
    }

    /**
     * 获得解析器
     *
     * @param formulaIdList
     * @param paramVO
     * @return
     */
    protected Tuples.Tuple2<FormulaParse, FormulaParse> getFormulaParser(List<Long> formulaIdList, CalAllParamVO paramVO) throws KDBizException {
        // The cache key joins the ids in list order, so [3, 1] gives "3-1" and [1, 3] gives "1-3".
        // The two orders create separate parser pairs.
        List<String> strList = formulaIdList.stream().map(String::valueOf).collect(Collectors.toList());
        String key = String.join("-", strList);
        Tuples.Tuple2<FormulaParse, FormulaParse> tuple = formulaParser.get(key);
        // The parsers are built from the paramVO of the first call that uses a key and are then
        // reused for later calls with other paramVOs. Any failure surfaces only as the localised
        // parse-error message.
        if (tuple == null) {
            try {
                DefaultHRMPCalcService instance = DefaultHRMPCalcService.getInstance();
                FormulaParse parse1 = instance.createBizClassImpl(null, paramVO);
                FormulaParse parse2 = instance.createBizProportionClassImpl(null, paramVO);
                tuple = new Tuples.Tuple2<>(parse1, parse2);
                formulaParser.put(key, tuple);
            } catch (Exception e) {
                throw new KDBizException(ResManager.loadKDString("解析中台公式时出现错误。", "FormulaService_2", "wtc-wtp-business", new Object[0]));
            }
        }
        return tuple;
    }

    /**
     * 根据公式id调用公式结果，入参是ctx对象包含了字段在某一行考勤记录的值
     * @param formulaIdList
     * @param contextMap
     * @param attfileBoid
     * @return
     * @throws KDBizException
     */
    public Map<String, WTCCalResultDetailVO> invokeFormula(List<Long> formulaIdList, Map<String, Object> contextMap,
        long attfileBoid, LocalDate chainDate) throws KDBizException {
        List<String> paramIdList = new ArrayList<>();
        // The archive boId, as a string, is the single parameter id for this calculation.
        paramIdList.add(String.valueOf(attfileBoid));

        // Converts the date so it matches the map keys, which come from getOwnDate. Date equality
        // compares millisecond values, so a match needs exactly the instant WTCDateUtils.toDate
        // produces.
        Date date = WTCDateUtils.toDate(chainDate);

        // The throwaway empty map avoids a null dereference for an unknown archive. In that case
        // the dimension stays null.
        RetrievalAttFileDateDimension dimension =
            attfileDateDimensionMap.getOrDefault(attfileBoid, new HashMap<>()).get(date);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula formulaIdList={},paramIdList={},chainDate={}", formulaIdList, paramIdList, chainDate);
        }

        // 组装公式vo和参数vo
        CalAllParamVO calAllParamVO = genParamVo(formulaIdList, contextMap, dimension, paramIdList, chainDate);

        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula calAllParamVO={},chainDate={}",
                    JSON.toJSONString(calAllParamVO, SerializerFeature.IgnoreErrorGetter), chainDate);
        }

        // 调用计算
        Map<String, CalResultDetailVO> result = _invokeFormula(formulaIdList, calAllParamVO, paramIdList);

        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula result={},chainDate={}", JSON.toJSONString(result, SerializerFeature.IgnoreErrorGetter), chainDate);
        }

        // Copies the results key by key, wrapping each detail in WTCCalResultDetailVO.
        Map<String, WTCCalResultDetailVO> wtcResultMap = new HashMap<>(result.size());
        for (Map.Entry<String, CalResultDetailVO> entry : result.entrySet()) {
            wtcResultMap.put(entry.getKey(), WTCCalResultDetailVO.of(entry.getValue()));
        }
        return wtcResultMap;
    }

    public void addRetrievalDimension(List<RetrievalAttFileDateDimension> dims) {
        // The batch is appended first, then earlier entries for the same archive and date are
        // removed. For example, if A (archive 5, date D) is added and then B (archive 5, date D),
        // the list ends as [B] and the map holds 5 -> {D: B]. The same applies to duplicates
        // within one batch.
        attfileDateDimensions.addAll(dims);
        for (RetrievalAttFileDateDimension dim : dims) {
            Map<Date, RetrievalAttFileDateDimension> dateMap =
                    this.attfileDateDimensionMap.computeIfAbsent(dim.getAttFileBoId(), id ->  new HashMap<>());
            RetrievalAttFileDateDimension old = dateMap.get(dim.getOwnDate());
            if (old != null) {
                attfileDateDimensions.remove(old);
            }
            dateMap.put(dim.getOwnDate(), dim);
        }
    }

    // 调用中台计算
    protected Map<String, CalResultDetailVO> _invokeFormula(List<Long> formulaIdList, CalAllParamVO paramVO, List<String> paramIdList) throws KDBizException {
        try {
            // Failures from parser creation and from the calculation itself are both replaced by
            // the same localised message.
            Tuples.Tuple2<FormulaParse, FormulaParse> tuple = getFormulaParser(formulaIdList, paramVO);
            // 调用计算
            return DefaultHRMPCalcService.getInstance().calc(tuple.item1, tuple.item2, paramVO, paramIdList);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("解析中台公式时出现错误。", "FormulaService_2", "wtc-wtp-business", new Object[0]));
        }
    }

    /**
     * 获取公式使用的考勤项id
     * @param formulaIdList
     * @return
     */
    public Map<Long, Set<Long>> getUsedAttItemId(List<Long> formulaIdList){
        // Only ids missing from this cache are computed. These formulas must already be
        // initialised, because an unknown id contributes a null element to formulaList.
        List<Long> noCacheFormulaIdList = formulaIdList.stream().filter(e -> !formulaId2UsedAttItemIdMap.containsKey(e))
            .collect(Collectors.toList());
        if (!noCacheFormulaIdList.isEmpty()){
            List<AttFormula> formulaList = noCacheFormulaIdList.stream().map(formulaInitMap::get)
                .collect(Collectors.toList());
            formulaId2UsedAttItemIdMap.putAll(FormulaParamUtil.getUsedAttItemId(formulaList, calItemInitMap));
        }
        // Returns the whole cache, including ids that were not requested in this call.
        return formulaId2UsedAttItemIdMap;
    }

    /**
     * @param formulaIdList 公式id列表
     * @return 结果项id->公式id
     */
    public Map<Long, Long> getResultAttItemId2FormulaIdMap(List<Long> formulaIdList){
        // Recomputed on every call, and it reads the formula and result-item caches as they stand
        // now.
        List<AttFormula> formulaList = formulaIdList.stream().map(formulaInitMap::get).collect(Collectors.toList());
        return FormulaParamUtil.getResultAttItemId2FormulaIdMap(formulaList, resultItemInitMap);
    }

    /**
     * 获取公式涉及的结果项id
     * @param formulaIdList
     * @return
     */
    public Set<Long> getUsedResultItemId(List<Long> formulaIdList){
        // Uncached like the method above, and it also expects every id to be initialised.
        List<AttFormula> formulaList = formulaIdList.stream().map(formulaInitMap::get).collect(Collectors.toList());
        return FormulaParamUtil.getUsedResultItemId(formulaList);
    }

    /**
     * 组装公式vo和参数vo
     */
    public CalAllParamVO genParamVo(List<Long> formulaIdList, Map<String, Object> contextMap,
                                    RetrievalAttFileDateDimension dimension, List<String> paramIdList, LocalDate chainDate){
        CalAllParamVO paramVO = new CalAllParamVO();
        // The loop limit comes from the project parameter
        // "kd.wtc.wtp.business.formula.adapt.loopLimit" and defaults to 100 when the parameter is
        // not set.
        paramVO.setLoopLimit(WTCAppContextHelper.getProjectParams().getIntValue(
                "kd.wtc.wtp.business.formula.adapt.loopLimit", 100));

        // Keeps the caller's id order, which is the same order that keys the parser cache.
        List<AttFormula> formulaList = formulaIdList.stream().map(formulaInitMap::get).collect(Collectors.toList());

        // 组装参数vo
        // paramId->paramName->paramValue
        Map<String, Map<String, Object>> paramIdToParamMap = FormulaParamUtil.getParamIdToParamMap(contextMap, formulaList, dimension,
                this.unicodeDataType,
                paramIdList, calItemInitMap, dataProviderMap, extPlugin);
        // The parameter map is keyed by parameter id and then by parameter name. dataProviderMap
        // stays null unless setDataProviderMap was called.
        paramVO.setParamIdToParamMap(paramIdToParamMap);
        if (LOG.isDebugEnabled()){
            LOG.debug("invokeFormula paramMap={},chainDate={}", JSON.toJSONString(paramIdToParamMap, SerializerFeature.IgnoreErrorGetter), chainDate);
        }

        // 组装公式表达式vo
        paramVO.setFormulaVOList(FormulaParamUtil.genFormulaVOList(formulaList));

        // 组装计算函数vo
        paramVO.setFunctionVOList(FormulaParamUtil.genFunctionVOList(functionInitMap, formulaList));

        // 组装计算项vo
        paramVO.setUniqueCodeCalItemMap(FormulaParamUtil.genUniqueCodeCalItemMap(calItemInitMap, resultItemInitMap, formulaList));
        // The formula, function and calc-item VOs are all derived from the same formulaList.
        return paramVO;
    }

    public Map<Long, AttFormula> getFormulaInitMap() {
        // The getters from here on return the live cache maps, not copies.
        return formulaInitMap;
    }

    public Map<String, AttCalItem> getCalItemInitMap() {
        return calItemInitMap;
    }

    public Map<String, AttFunction> getFunctionInitMap () {
        return functionInitMap;
    }

    public Map<Long, AttResultItem> getResultItemInitMap (){
        return resultItemInitMap;
    }

    public FormulaConfig getFormulaConfig() {
        return formulaConfig;
    }

    @Override
    public String toString() {
        // Lists the four item caches and the config. The parser cache and the dimension state are
        // not included.
        return "FormulaService{" +
                "formulaInitMap=" + formulaInitMap +
                ", calItemInitMap=" + calItemInitMap +
                ", functionInitMap=" + functionInitMap +
                ", resultItemInitMap=" + resultItemInitMap +
                ", formulaConfig=" + formulaConfig +
                '}';
    }
}
