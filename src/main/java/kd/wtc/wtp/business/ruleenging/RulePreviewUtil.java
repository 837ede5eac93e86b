/*
 * Readable previews of a rule's condition and result, shown in the rule list of the rule-engine page.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;

public class RulePreviewUtil {

    private RulePreviewUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The condition as text, as the condition filters show it.
     */
    public static String getConditionPreviewStr(String conditionJson) {
        return ExConditionFilterService.getStrOfSettingCondition(conditionJson);
    }

    /**
     * Each result as 【field】"value", joined by "；".
     */
    public static String getResultPreviewStr(String resultJson) {
        if (HRStringUtils.isEmpty(resultJson)) {
            return "";
        }
        RuleResultInfo ruleResultInfo = WTCSerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
        List<ResultInfo> resultList = ruleResultInfo.getResultList();
        if (resultList == null) {
            return "";
        }
        return resultList.stream().map(result -> "【" + result.getDisplayParam() + "】\"" + result.getDisplayValue() + "\"")
                .collect(Collectors.joining("；"));
    }
}
