package kd.wtc.wtp.business.formula.adapt.provider;

import java.util.Map;

import kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 取数: the value of one calc item for the record being calculated.
 */
public final class DataProviderUtil {

    private DataProviderUtil() {
    }

    /**
     * From the data provider registered for the unique code; else from the record's values in the context
     * map; else, for an item that retrieval typed, from retrieval for the dimension; else null.
     */
    @SuppressWarnings("unchecked")
    public static Object getData(String uniqueCode, Map<String, Object> contextMap, RetrievalAttFileDateDimension dimension,
                                 Map<String, WTCDataTypeEnum> unicodeDataType, Map<String, DataProvider> dataProviderMap,
                                 WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin) {
        if (dataProviderMap != null && dataProviderMap.containsKey(uniqueCode)) {
            return dataProviderMap.get(uniqueCode).getData(uniqueCode, contextMap, dimension);
        }
        if (contextMap != null && contextMap.containsKey(uniqueCode)) {
            return contextMap.get(uniqueCode);
        }
        if (dimension != null && unicodeDataType.containsKey(uniqueCode)) {
            RetrievalService<RetrievalAttFileDateDimension> rs = WTCAppContextHelper.getBean(RetrievalService.class);
            return rs.getData(dimension, uniqueCode);
        }
        return null;
    }
}
