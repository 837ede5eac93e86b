// Stand-in for the HR rule engine's validation of condition and result JSON: every condition needs a
// field and an operator, the expression (when checked) may name only the conditions it has, and every
// result needs a field and a value.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public final class RuleValidateUtil {

    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        return validCondition(conditionJson, Boolean.TRUE);
    }

    /**
     * @param checkExpress whether the expression text is checked against the conditions too
     */
    public static RuleValidateInfo validCondition(String conditionJson, Boolean checkExpress) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleConditionInfo condition = isEmpty(conditionJson) ? null : JSON.parseObject(conditionJson, RuleConditionInfo.class);
        List<ConditionInfo> conditions = condition == null ? null : condition.getConditionList();
        if (conditions == null || conditions.isEmpty()) {
            info.getMsgList().add("请设置条件。");
            return info;
        }
        for (ConditionInfo item : conditions) {
            if (isEmpty(item.getParam())) {
                info.getMsgList().add("条件" + item.getName() + "未选择字段。");
            } else if (isEmpty(item.getOperators())) {
                info.getMsgList().add("条件" + item.getName() + "未选择比较符。");
            }
        }
        if (Boolean.TRUE.equals(checkExpress)) {
            Set<String> names = conditions.stream().map(ConditionInfo::getName).collect(Collectors.toSet());
            String express = condition.getConditionExpressStr();
            if (isEmpty(express)) {
                info.getMsgList().add("条件表达式不能为空。");
            } else {
                Arrays.stream(express.split("[\\s()]+"))
                        .filter(word -> !word.isEmpty() && !"and".equals(word) && !"or".equals(word) && !names.contains(word))
                        .forEach(word -> info.getMsgList().add("条件表达式中的" + word + "不是已设置的条件。"));
            }
        }
        return info;
    }

    public static RuleValidateInfo validRuleResult(String resultJson) {
        RuleValidateInfo info = validDefaultResult(resultJson);
        RuleResultInfo result = isEmpty(resultJson) ? null : JSON.parseObject(resultJson, RuleResultInfo.class);
        if (result == null || result.getResultList() == null || result.getResultList().isEmpty()) {
            info.getMsgList().add("请设置规则结果。");
        }
        return info;
    }

    /**
     * A default result may be empty; each result it holds needs a field and a value.
     */
    public static RuleValidateInfo validDefaultResult(String resultJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleResultInfo result = isEmpty(resultJson) ? null : JSON.parseObject(resultJson, RuleResultInfo.class);
        if (result != null && result.getResultList() != null) {
            for (ResultInfo item : result.getResultList()) {
                if (isEmpty(item.getParam()) || isEmpty(item.getValue())) {
                    info.getMsgList().add("结果" + (isEmpty(item.getDisplayParam()) ? "" : item.getDisplayParam()) + "未设置值。");
                }
            }
        }
        return info;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
