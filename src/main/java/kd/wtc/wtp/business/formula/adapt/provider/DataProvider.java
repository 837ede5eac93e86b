package kd.wtc.wtp.business.formula.adapt.provider;

import java.util.Map;

import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;

/**
 * 自定义取值方式: supplies the value of one calc item for the record being calculated.
 */
public interface DataProvider {

    Object getData(String uniqueCode, Map<String, Object> contextMap, RetrievalAttFileDateDimension dimension);
}
