/*
 * Builds the F7 selection filters and option lists for attendance plans, calculation steps and
 * formula configurations, keyed by a rule effective date and a business scene. The step filter can
 * call the option builder to limit steps to those actually used in a chosen plan, which chains
 * plan loading, step loading and filtering. The last method resolves formula configurations to
 * their result item records with two batch queries joined in memory.
 */
package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class FormulaRuleService {

	private static final HRBaseServiceHelper ACCOUNTPLAN_HELPER = new HRBaseServiceHelper("wtp_accountplan");
	private static final HRBaseServiceHelper ACCOUNTSTEP_HELPER = new HRBaseServiceHelper("wtp_accountsteps");
	private static final HRBaseServiceHelper FORMULASET_HELPER = new HRBaseServiceHelper("wtp_formulaset");
	private static final HRBaseServiceHelper ATTITEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");

    /**
     * 获取考勤计算方案F7过滤条件
     * @param ruleEffectDate 规则生效日期
     * @param scene 业务场景 1:自定义考勤核算， 2:补打卡
     * @return 过滤条件
     */
	public List<QFilter> getAccountPlanFilter(Date ruleEffectDate, String scene) {
		// With no effective date, a single id = 0 condition takes the place of all the date and
		// scene conditions.
		if (ruleEffectDate == null){
			return Lists.newArrayList(new QFilter("id", "=", 0L));
		}
		List<QFilter> qFilters = new ArrayList<>(10);
		qFilters.add(new QFilter("firstbsed", "<=", ruleEffectDate));
		// Scene "1" needs account type A; scene "2" needs both type and mode C. Any other scene,
		// including null, keeps only the date condition.
		if (HRStringUtils.equals("1", scene)) {
			qFilters.add(new QFilter("accounttype", "=", "A"));
		} else if (HRStringUtils.equals("2", scene)) {
			qFilters.add(new QFilter("accounttype", "=", "C"));
			qFilters.add(new QFilter("accountmode", "=", "C"));
		}
		return qFilters;
	}

	/**
	 * 获取选项值和选项描述
	 * @param accountPlanId 选中的考勤计算方案
	 * @return 选项编码和选项描述
	 */
	public Map<String, LocaleString> getRelatedAndFilteredAndSortedAccountSteps(Long accountPlanId) {
		DynamicObject accountPlan = ACCOUNTPLAN_HELPER.loadDynamicObject(new QFilter("id", "=", accountPlanId));
		if (null == accountPlan) {
			return Collections.emptyMap();
		}
		// 计算计划中存在的所有计算项id
		DynamicObjectCollection phases = accountPlan.getDynamicObjectCollection("entryentity");
		// A set, so a step used in several phases is loaded only once.
		Set<Long> stepIdSet = Sets.newHashSetWithExpectedSize(16);
		for (DynamicObject phase : phases) {
			final DynamicObjectCollection dynCollect = phase.getDynamicObjectCollection("subentryentity");
			// Phases with no sub-entries are skipped rather than contributing nothing through an
			// empty stream.
			if(CollectionUtils.isEmpty(dynCollect)) {
				continue;
			}
			stepIdSet.addAll(
					dynCollect.stream().map(ob -> ob.getLong("stepid.id")).collect(Collectors.toSet())
			);
		}
		// 过滤出需要的计算项
        DynamicObject[] steps = ACCOUNTSTEP_HELPER.loadDynamicObjectArray(stepIdSet.toArray());
		if (steps == null || 0 == steps.length) {
			return Collections.emptyMap();
		}
		// Only steps whose calrule is "1" become options, matching the calrule condition in the
		// step F7 filter.
		List<DynamicObject> filteredSteps =
				Arrays.stream(steps).filter(step -> "1".equals(step.getString("calrule"))).collect(Collectors.toList());
		// 拼接为选择值
		Map<String, LocaleString> options = new TreeMap<>();
		for (DynamicObject filteredStep : filteredSteps) {
			LocaleString localeString = new LocaleString(filteredStep.getString("name"));
			options.put(filteredStep.getString("id"), localeString);
		}
		return options;
	}

	/**
	 * @see FormulaRuleService#getAccountStepF7Filter(Date, Long, String) 重载，场景默认为1
	 */
	public List<QFilter> getAccountStepF7Filter(Date ruleEffectDate, Long accountPlanId) {
		return this.getAccountStepF7Filter(ruleEffectDate, accountPlanId, "1");
	}

	/**
	 * 获取计算项F7过滤条件
	 */
	public List<QFilter> getAccountStepF7Filter(Date ruleEffectDate, Long accountPlanId,String scene) {
		if (ruleEffectDate == null){
			return Lists.newArrayList(new QFilter("id", "=", 0L));
		}
		List<QFilter> qFilters = new ArrayList<>(10);
		qFilters.add(new QFilter("firstbsed", "<=", ruleEffectDate));
		qFilters.add(new QFilter("calrule", "=", "1"));
		// 根据场景从计算项中过滤出来,如果是自定义考勤核算为A，补打卡为C
		if (HRStringUtils.equals("1", scene)) {
			// A like match with wildcards on both sides, so a step whose account type holds
			// several codes matches when any of them is A (or C for scene 2).
			qFilters.add(new QFilter("accounttype", "like" , "%A%"));
		} else if (HRStringUtils.equals("2", scene)) {
			qFilters.add(new QFilter("accounttype", "like" , "%C%"));
		}
		/*
		  根据考勤规则过滤下计算项,只考虑在计算计划启用中使用到的计算项
		 */
		if(null != accountPlanId) {
			Map<String, LocaleString> map = this.getRelatedAndFilteredAndSortedAccountSteps(accountPlanId);
			qFilters.add(new QFilter("id", "in", map.keySet().stream().map(Long::parseLong).collect(Collectors.toList())));
		}
		return qFilters;
	}

	/**
	 * 获取公式配置f7过滤条件
	 * @param ruleEffectDate 规则生效日期
	 * @return 过滤条件
	 */
	public List<QFilter> getFormulaConfigFilter(Date ruleEffectDate) {
		if (ruleEffectDate == null){
			return Lists.newArrayList(new QFilter("id", "=", 0L));
		}
		List<QFilter> qFilters = new ArrayList<>(10);
		qFilters.add(new QFilter("firstbsed", "<=", ruleEffectDate));
		return qFilters;
	}

	/**
	 * 获取公式配置对应的结果信息项
	 * @param configIds 公式配置id
	 * @return 公式配置id与结果信息项映射
	 */
	public Map<Long, DynamicObject> getFormulaConfigResultItemMap(Object[] configIds) {
		DynamicObject[] configDys = FORMULASET_HELPER.queryOriginalArray("id,resultitemid", new QFilter[]{new QFilter("id", "in", configIds)});
		Map<Long, Long> config2ResultItemIdMap = new HashMap<>(16);
		Arrays.stream(configDys).forEach(configDy -> {
			// The result item id is read as a string; an empty value is stored as 0 so that every
			// configuration still has a map entry.
			config2ResultItemIdMap.put(configDy.getLong("id"), WTCStringUtils.isNotEmpty(configDy.getString("resultitemid")) ? Long.parseLong(configDy.getString("resultitemid")) : 0L);
		});
		// All referenced item ids, including any 0 placeholders, are fetched in one batch query
		// with only the id and name fields.
		DynamicObject[] attDys = ATTITEM_HELPER.queryOriginalArray("id,name", new QFilter[]{new QFilter("id", "in", config2ResultItemIdMap.values().toArray())});
		Map<Long, DynamicObject> resultItemId2DyMap = new HashMap<>(16);
		Arrays.stream(attDys).forEach(attDy ->{
			resultItemId2DyMap.put(attDy.getLong("id"), attDy);
		});

		Map<Long, DynamicObject> result = new HashMap<>(16);

		// 最终返回的是公式配置id与信息项的映射
		config2ResultItemIdMap.forEach((configId, resultItemId) -> {
			// Configurations whose result item id has no matching item record are left out, so the
			// result may hold fewer keys than the input ids.
			if (resultItemId2DyMap.containsKey(resultItemId)) {
				result.put(configId, resultItemId2DyMap.get(resultItemId));
			}
		});
		return result;
	}
}
