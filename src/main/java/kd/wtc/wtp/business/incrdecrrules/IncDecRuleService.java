/*
 * Builds the query filters that limit which increase/decrease shift rule options an organisation
 * may pick: currently effective records whose first effective date is on or before the rule date,
 * that are not yet chosen in the entry, and that match the given suit type. The public method
 * assembles the fixed conditions and then appends the exclusion filter that the private helper
 * builds from the entry rows.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class IncDecRuleService {


    /**
     * 组织修改增减班规则
     *
     * @param ruleEffectDate         规则生效日期
     * @param incdecruleentry        增减班对象单据体
     * @param incDecRuleSetFieldName 增减班字段
     * @param suittype               适用情形
     * @return List
     */
    public List<QFilter> getIncDecConfCommonFilter(Date ruleEffectDate, DynamicObjectCollection incdecruleentry, String incDecRuleSetFieldName, String suittype) {
        if (ruleEffectDate == null) {
            // With no rule date, a single filter on id equal to 0 replaces all other conditions,
            // so callers always get a non-empty list.
            return Lists.newArrayList(new QFilter("id", "=", 0L));
        }
        List<QFilter> qFilters = new ArrayList<>(10);
        // 日期生效
        qFilters.add(WTCCommonHisService.getEffectingQFilter());

        // 开始生效日期在规则生效日期之前
        qFilters.add(new QFilter("firstbsed", "<=", ruleEffectDate));
        // 排除控制策略为7的数据
        qFilters.add(new QFilter("ctrlstrategy", "!=", "7"));
        // 获取排除已选项的过滤条件
        List<QFilter> qFilterOption = getConditionForUnSelectOption(incdecruleentry, incDecRuleSetFieldName);
        // 加上过滤掉已经选择的集合
        qFilters.addAll(qFilterOption);
        qFilters.add(new QFilter("suittype", "=", suittype));
        return qFilters;
    }

    private List<QFilter> getConditionForUnSelectOption(DynamicObjectCollection entity, String key) {
        // 过滤掉单据体中已选择的项目
        ArrayList<Long> ids = new ArrayList<>();
        // Rows whose reference field is empty are skipped, and a value chosen in several rows adds
        // its id more than once.
        for (DynamicObject row : entity) {
            DynamicObject dynamicObject = row.getDynamicObject(key);
            if (dynamicObject != null) {
                ids.add(dynamicObject.getLong("id"));
            }
        }
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", "not in", ids));
        return qFilters;
    }
}
