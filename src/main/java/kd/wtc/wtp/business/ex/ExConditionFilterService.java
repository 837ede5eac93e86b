/*
 * Static helpers for condition filters stored as JSON: they turn a stored condition into readable
 * text, check it before saving, detect conditions that are entirely blank, and build a blank
 * condition that keeps the existing rule id. Each method parses its own input, so they share no
 * state and can be called in any order. An empty string is treated everywhere as no condition, and
 * text shown to the user comes from ExKDStringHelper.
 */
package kd.wtc.wtp.business.ex;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

public class ExConditionFilterService {

    /**
     * Throwing here stops creation even through reflection; every member is static.
     */
    private ExConditionFilterService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 是否展示过滤条件
     */
    public static boolean showCondition(){
        // Always true, so the filter is always shown.
        return Boolean.TRUE;
    }


    /**
     * 无限制
     */
    public static String getUnLimitStr(){
        return ExKDStringHelper.unLimitStr();
    }

    /**
     * Builds display text by rewriting the stored expression: connectors are replaced first, then
     * each condition name is swapped for its text. For example, with expression "A and B" and
     * conditions named A and B, the result is A's text, the localized and-word, then B's text.
     * Empty input or a missing or empty condition list yields the unlimited text instead.
     */
    public static String getStrOfSettingCondition(String conditions){
        if (HRStringUtils.isEmpty(conditions)){
            return getUnLimitStr();
        }else{
            RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
            List<ConditionInfo> conditionList = accessDto.getConditionList();
            if (conditionList == null || conditionList.isEmpty()) {
                return getUnLimitStr();
            }else{
                Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
                for (ConditionInfo dto:conditionList) {
                    // Each piece reads as 【param】, then the operator's name, then the value in
                    // quotes after a space.
                    String part1 = "【"+dto.getDisplayParam()+"】";
                    String part2 = RuleOperatorEnum.getEnum(dto.getOperators()).getName();
                    String part3 = " \""+dto.getDisplayValue()+"\"";
                    String str = "";
                    // Operators such as is-null or this-month take no value, so the quoted value
                    // is left off.
                    if (isNoNeedSetValue(dto.getOperators())) {
                        str = part1+part2;
                    } else {
                        str = part1+part2+part3;
                    }
                    // Keyed by condition name; a repeated name keeps only the last text.
                    map.put(dto.getName(), str);
                }
                if (map.isEmpty()){
                    return getUnLimitStr();
                }else{
                    String conditionExpressStr = accessDto.getConditionExpressStr();
                    String result = conditionExpressStr;
                    // Connectors are translated before names are substituted, so words inside the
                    // inserted condition texts are not rewritten.
                    result = result.replace("and", ExKDStringHelper.getAndStr());
                    result = result.replace("or", ExKDStringHelper.getPerhapsStr());
                    Matcher matcher = Pattern.compile(map.keySet().stream()
                            .sorted((a, b) -> b.length() - a.length())
                            .map(Pattern::quote)
                            .collect(Collectors.joining("|"))).matcher(result);
                    StringBuffer sb = new StringBuffer();
                    while (matcher.find()) {
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(map.get(matcher.group())));
                    }
                    matcher.appendTail(sb);
                    return sb.toString();
                }
            }
        }
    }

    /**
     * 判断条件是不是没有选择用到的关系
     * 如果是无需设置值，则不会显示条件值
     */
    public static boolean isNoNeedSetValue(String operators) {
        // Plain string comparison against each enum value, so a null or unlisted operator returns
        // false and its value is shown.
        return RuleOperatorEnum.IS_NULL.getValue().equals(operators)
                || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators)
                || RuleOperatorEnum.TODAY.getValue().equals(operators)
                || RuleOperatorEnum.LESS_OR_EQUALS_TODAY.getValue().equals(operators)
                || RuleOperatorEnum.GREATER_OR_EQUALS_TODAY.getValue().equals(operators)
                || RuleOperatorEnum.YESTERDAY.getValue().equals(operators)
                || RuleOperatorEnum.TOMORROW.getValue().equals(operators)
                || RuleOperatorEnum.THIS_WEEK.getValue().equals(operators)
                || RuleOperatorEnum.LAST_WEEK.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_WEEK.getValue().equals(operators)
                || RuleOperatorEnum.THIS_MONTH.getValue().equals(operators)
                || RuleOperatorEnum.LAST_MONTH.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_MONTH.getValue().equals(operators)
                || RuleOperatorEnum.LAST3MONTH.getValue().equals(operators)
                || RuleOperatorEnum.NEXT3MONTH.getValue().equals(operators)
                || RuleOperatorEnum.THIS_QUARTER.getValue().equals(operators)
                || RuleOperatorEnum.LAST_QUARTER.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_QUARTER.getValue().equals(operators)
                || RuleOperatorEnum.THIS_YEAR.getValue().equals(operators)
                || RuleOperatorEnum.LAST_YEAR.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_YEAR.getValue().equals(operators);
    }

    /**
     * 校验条件的合规性，比如过滤条件不能超过10个
     *
     * @param conditions         条件的json串
     * @param view               视图
     * @param errorMsg           校验失败输出的提示语
     * @param typeErrorMsg       规则存在不支持的条件项提示
     * @return 校验结果，true表示校验通过
     */
    public static boolean checkConditionJson(String conditions, IFormView view, String errorMsg,String typeErrorMsg){
        // Checks run from cheapest to most costly: blank input, a raw text search, parsing, the
        // count limit, then full rule validation; the first failure shows its tip and returns
        // false.
        if (HRStringUtils.isEmpty(conditions)){
            // 条件为空，直接返回true
            return true;
        }

        // Matched on the raw JSON text before parsing, so this key anywhere in it rejects the
        // whole condition.
        if(conditions.contains("is_or_isSub")){
            view.showTipNotification(typeErrorMsg);
            return false;
        }

        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        if (accessDto == null) {
            // 条件是空，直接返回true
            return true;
        }

        List<ConditionInfo> conditionList = accessDto.getConditionList();
        // Ten conditions are allowed; an eleventh fails.
        if (conditionList != null && conditionList.size() > 10) {
            // 条件超过10条，直接提示并退出
            view.showTipNotification(ExKDStringHelper.getMaxConditionNum());
            return false;
        }

        RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, Boolean.TRUE);
        if (!info.isSuccess()){
            // The caller's prefix is followed by every validator message, joined with commas.
            view.showTipNotification(errorMsg+String.join(",",info.getMsgList()));
            return false;
        }
        return true;
    }

    /**
     * 处理空条件（全是空的）
     */
    public static boolean emptyConditionJsonDeal(String conditions){
        if (HRStringUtils.isEmpty(conditions)){
            // 条件为空，直接返回true
            return true;
        }
        RuleConditionInfo accessDto = null;
        accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        if (accessDto == null) {
            // 条件是空，直接返回true
            return true;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if (conditionList == null){
            return true;
        }
        List<ConditionInfo> emptyConditions = conditionList.stream().filter(
                conditionDto -> HRStringUtils.isEmpty(conditionDto.getValue())
                        && HRStringUtils.isEmpty(conditionDto.getParam())
                        && HRStringUtils.isEmpty(conditionDto.getOperators()))
                .collect(Collectors.toList());
        // Two blank conditions give 2 == 2 and return false; if one has a param, 1 != 2 and the
        // result is true. An empty list also returns false, since 0 equals 0.
        if (emptyConditions.size()==conditionList.size()){
            return false;
        }
        return true;
    }
    /**
     * 获取带规则ruleid的空条件
     */
    public static String getEmptyConditionWithRuleId(String conditionFilter) {
        // Defaults to "0" when no filter is given; otherwise the rule id is read from the existing
        // filter so it survives the reset.
        String conditionRuleId = "0";
        if (WTCStringUtils.isNotEmpty(conditionFilter)) {//是否存在规则，直接取出来
            AccessDto accessDto = SerializationUtils.fromJsonString(conditionFilter, AccessDto.class);
            conditionRuleId = accessDto.getConditionRuleId();
        }
        //构造空条件
        AccessDto emptyAccessDto = new AccessDto();
        // The expression, both lists and the type "0" are set explicitly rather than left null, so
        // the serialized JSON carries these keys with empty values instead of omitting them.
        emptyAccessDto .setConditionExpressStr("");
        emptyAccessDto .setConditionExpressType("0");
        emptyAccessDto .setConditionExpressList(Collections.emptyList());
        emptyAccessDto .setConditionList(Collections.emptyList());
        emptyAccessDto .setConditionRuleId(conditionRuleId);

        return JSON.toJSONString(emptyAccessDto);
    }

}
