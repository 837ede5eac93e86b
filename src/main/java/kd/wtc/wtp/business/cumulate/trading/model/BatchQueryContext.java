/*
 * Carries the lookup maps for a batch query so they are loaded once and then shared by later
 * steps: deduct rules, matching line detail rows per attFileBoId, accuracy, and the
 * difference-chain state maps. It does no work itself. Every field stays null until its setter is
 * called, so readers need the setters run first or a null check.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;

/**
 * 批量查询需要使用的上下文
 */
public class BatchQueryContext {
    /**
     * 额度规则
     */
    private Map<Long, QTDeductRule> allDeductRuleMap;

    /**
     * 符合的lineDetail
     */
    private Map<Long, List<DynamicObject>> detailByAttFileBoId;

    /**
     * 精度
     */
    private Map<Long, Integer> accuracyMap;

    /**
     * 员工任务 - 所在 差异链 父KEY => 差异链id
     */
    private Map<Long, Long> parentIdToChainId;

    /**
     * 差异链和差异单状态  差异链id => (差异单id =>  处理状态)
     */
    private Map<Long, Map<Long, DealStatus>> chainBdStateMap;

    /**
     * 员工AttFileBoId => (差异单id => 差异明细列表)
     */
    private Map<Long, Map<Long, List<DynamicObject>>> chainBdId2BedMap;


    public Map<Long, QTDeductRule> getAllDeductRuleMap() {
        // Getters return the stored map itself, so a caller that changes it changes what every
        // other reader of this context sees.
        return allDeductRuleMap;
    }

    public void setAllDeductRuleMap(Map<Long, QTDeductRule> allDeductRuleMap) {
        // Setters keep the passed reference as is; passing null clears the entry.
        this.allDeductRuleMap = allDeductRuleMap;
    }

    public Map<Long, List<DynamicObject>> getDetailByAttFileBoId() {
        return detailByAttFileBoId;
    }

    public void setDetailByAttFileBoId(Map<Long, List<DynamicObject>> detailByAttFileBoId) {
        this.detailByAttFileBoId = detailByAttFileBoId;
    }

    public Map<Long, Integer> getAccuracyMap() {
        return accuracyMap;
    }

    public void setAccuracyMap(Map<Long, Integer> accuracyMap) {
        this.accuracyMap = accuracyMap;
    }

    public Map<Long, Long> getParentIdToChainId() {
        return parentIdToChainId;
    }

    public void setParentIdToChainId(Map<Long, Long> parentIdToChainId) {
        this.parentIdToChainId = parentIdToChainId;
    }

    public Map<Long, Map<Long, DealStatus>> getChainBdStateMap() {
        return chainBdStateMap;
    }

    public void setChainBdStateMap(Map<Long, Map<Long, DealStatus>> chainBdStateMap) {
        this.chainBdStateMap = chainBdStateMap;
    }

    public Map<Long, Map<Long, List<DynamicObject>>> getChainBdId2BedMap() {
        return chainBdId2BedMap;
    }

    public void setChainBdId2BedMap(Map<Long, Map<Long, List<DynamicObject>>> chainBdId2BedMap) {
        this.chainBdId2BedMap = chainBdId2BedMap;
    }
}
