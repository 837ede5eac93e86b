/*
 * Exercises ExConditionFilterService on condition JSON built by condition(): a conditionList of
 * condition objects and a conditionExpressStr that combines them by name. Conditions are rendered
 * as display text and checked against a form view that records its tips. They are also tested for
 * blankness and reset while keeping the rule id.
 */
package kd.wtc.wtp.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ExConditionFilterServiceTest {

    /**
     * Two sample conditions: an "is" comparison on exattribute that carries a display value, and
     * an "is_null" on leavedate with an empty value.
     */
    private static final String LATE = "{\"name\":\"1\",\"param\":\"exattribute\",\"displayParam\":\"异常属性\",\"operators\":\"is\",\"value\":\"1010\",\"displayValue\":\"迟到\"}";
    private static final String NO_LEAVE = "{\"name\":\"2\",\"param\":\"leavedate\",\"displayParam\":\"离职日期\",\"operators\":\"is_null\",\"value\":\"\"}";

    private MemoryFormView view;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtbd_exconfig");
        // An empty subclass of AbstractFormDataModel over a new exconfig row; the MemoryFormView
        // keeps each tip shown, in order.
        view = new MemoryFormView(parameter, new AbstractFormDataModel(new HRBaseServiceHelper("wtbd_exconfig").generateEmptyDynamicObject()) {
        });
    }

    @Test
    void settingConditionReadsAsText() {
        String text = ExConditionFilterService.getStrOfSettingCondition(condition("1 and 2", LATE, NO_LEAVE));

        assertEquals("【异常属性】等于 \"迟到\" 并且 【离职日期】为空", text);
        // Only the display value changes, and the text uses it as given.
        String twoHours = LATE.replace("\"displayValue\":\"迟到\"", "\"displayValue\":\"2\"");
        assertEquals("【异常属性】等于 \"2\" 并且 【离职日期】为空",
                ExConditionFilterService.getStrOfSettingCondition(condition("1 and 2", twoHours, NO_LEAVE)));
        // An empty string and a condition with an empty list both give the same placeholder text.
        assertEquals("无限制", ExConditionFilterService.getStrOfSettingCondition(""));
        assertEquals("无限制", ExConditionFilterService.getStrOfSettingCondition(condition("")));
    }

    @Test
    void conditionIsCheckedBeforeItIsKept() {
        // Valid input passes and adds no tip.
        assertTrue(ExConditionFilterService.checkConditionJson("", view, "条件有误：", "不支持"));
        assertTrue(ExConditionFilterService.checkConditionJson(condition("1 or 2", LATE, NO_LEAVE), view, "条件有误：", "不支持"));
        assertTrue(view.getTips().isEmpty());

        // Each failing call adds one tip, in call order. The operator is_or_isSub gets the bare
        // second message, and eleven conditions exceed the limit of 10. A missing operators key
        // gets the prefix plus the condition number, and an empty expression gets the prefix alone
        // with its prompt.
        assertFalse(ExConditionFilterService.checkConditionJson(condition("1", LATE.replace("\"is\"", "\"is_or_isSub\"")), view, "条件有误：", "不支持"));
        List<String> eleven = new ArrayList<>(Collections.nCopies(11, LATE));
        assertFalse(ExConditionFilterService.checkConditionJson(condition("1", eleven.toArray(new String[0])), view, "条件有误：", "不支持"));
        assertFalse(ExConditionFilterService.checkConditionJson(condition("1", LATE.replace("\"operators\":\"is\",", "")), view, "条件有误：", "不支持"));
        assertFalse(ExConditionFilterService.checkConditionJson("{\"conditionExpressStr\":\"\"}", view, "条件有误：", "不支持"));

        assertEquals(java.util.Arrays.asList("不支持", "过滤条件最多设置10个。", "条件有误：条件1未选择比较符。", "条件有误：请设置条件。"),
                view.getTips());
    }

    @Test
    void onlyAllBlankConditionsCountAsEmpty() {
        String blank = "{\"name\":\"1\"}";

        // False when every condition is blank or the list is empty; true when any condition is
        // filled, and true for null.
        assertFalse(ExConditionFilterService.emptyConditionJsonDeal(condition("", blank, blank)));
        assertFalse(ExConditionFilterService.emptyConditionJsonDeal(condition("")));
        assertTrue(ExConditionFilterService.emptyConditionJsonDeal(condition("1", blank, LATE)));
        assertTrue(ExConditionFilterService.emptyConditionJsonDeal(null));
    }

    @Test
    void emptyConditionKeepsTheRuleId() {
        // Keeps the rule id as given and resets everything else: type "0", empty expression and
        // empty list.
        JSONObject empty = JSON.parseObject(ExConditionFilterService.getEmptyConditionWithRuleId("{\"conditionRuleId\":\"88\"}"));

        assertEquals("88", empty.getString("conditionRuleId"));
        assertEquals("0", empty.getString("conditionExpressType"));
        assertEquals("", empty.getString("conditionExpressStr"));
        assertTrue(empty.getJSONArray("conditionList").isEmpty());
        // With null input the rule id becomes "0".
        assertEquals("0", JSON.parseObject(ExConditionFilterService.getEmptyConditionWithRuleId(null)).getString("conditionRuleId"));
    }

    private static String condition(String express, String... conditions) {
        // The JSON is built by concatenation, so the expression must contain no double quotes.
        return "{\"conditionList\":[" + String.join(",", conditions) + "],\"conditionExpressStr\":\"" + express + "\"}";
    }
}
