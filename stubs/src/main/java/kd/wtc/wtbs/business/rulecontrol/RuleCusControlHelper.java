// Stand-in for the attendance base module's rule control helper: a stored condition or result may hold
// its display texts per language ({"zh_CN": "..."}); these turn them into the text of the user's
// language (the context's only one, zh_CN, else the first given).
package kd.wtc.wtbs.business.rulecontrol;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class RuleCusControlHelper {

    private static final String LANG = "zh_CN";

    private RuleCusControlHelper() {
    }

    public static String convertDisplayData2Locale(String conditionJson) {
        return toLocale(conditionJson, "conditionList");
    }

    public static String convertRuleResult2Locale(String resultJson) {
        return toLocale(resultJson, "resultList");
    }

    private static String toLocale(String json, String listKey) {
        if (json == null || json.trim().isEmpty()) {
            return json;
        }
        JSONObject root = JSON.parseObject(json);
        JSONArray items = root.getJSONArray(listKey);
        if (items == null) {
            return json;
        }
        for (Object item : items) {
            JSONObject object = (JSONObject) item;
            for (String key : new String[]{"displayParam", "displayValue"}) {
                Object text = object.get(key);
                if (text instanceof Map) {
                    Map<?, ?> texts = (Map<?, ?>) text;
                    object.put(key, texts.containsKey(LANG) ? texts.get(LANG) : texts.values().stream().findFirst().orElse(null));
                }
            }
        }
        return root.toJSONString();
    }
}
