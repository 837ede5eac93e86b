/*
 * Tests RuleEngingService and RuleEngingHelper. Together they open a rule-engine child page from a
 * plan, copy a stored policy's rules into it, and validate condition and result JSON. They also
 * check that result rules took effect by the plan's start and store plan-to-policy associations.
 * Every test starts from a cleared store. CONDITION and RESULT are JSON fixtures: one condition,
 * number is "001", and one result listing wtbd_otrule ids "302,301". Views are MemoryFormViews, so
 * outcomes are read from shown forms, the page cache, collected errors and the model.
 */
package kd.wtc.wtp.business.ruleenging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

class RuleEngingServiceTest {

    /**
     * Condition "1" has a param, an operator, a value and display texts. The expression string "1"
     * refers to it by name.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"name\":\"1\",\"param\":\"number\",\"displayParam\":{\"zh_CN\":\"工号\"},"
            + "\"operators\":\"is\",\"value\":\"001\",\"displayValue\":\"001\"}],\"conditionExpressList\":[{}],\"conditionExpressStr\":\"1\"}";
    /**
     * The result's value holds two rule ids, separated by a comma, in the order 302 then 301.
     */
    private static final String RESULT = "{\"resultList\":[{\"param\":\"wtbd_otrule\",\"displayParam\":\"加班规则\",\"value\":\"302,301\",\"displayValue\":\"工作日规则\"}]}";

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void rulePageOpensInThePlanAndShowsThePolicyRules() {
        DynamicObject plan = new HRBaseServiceHelper("wtp_otpplan").generateEmptyDynamicObject();
        // setruleway "2" comes back as the ruleset parameter. policyid 55 matches the policy that
        // savePolicy stores.
        plan.set("setruleway", "2");
        plan.set("policyid", 55L);
        BillShowParameter planParameter = new BillShowParameter();
        planParameter.setFormId("wtp_otpplan");
        planParameter.setBillStatus(BillOperationStatus.EDIT);
        MemoryFormView planView = new MemoryFormView(planParameter, new AbstractFormDataModel(plan) {
        });
        savePolicy();

        RuleEngingService.genShowRuleEngingPage(planView, false);
        FormShowParameter shown = planView.getShownForms().get(0);
        // The child page is found through the id the service left in the page cache under
        // "childpageid".
        MemoryFormView rulePage = (MemoryFormView) planView.getView(planView.getPageCache().get("childpageid"));
        // A scene and an old row are set before initialisation. Only one row remains afterwards,
        // so the old row is replaced by the policy's rule.
        rulePage.getModel().setValue("scene", 9L);
        rulePage.getModel().getEntryEntity("entryrulelist").addNew().set("rulename", "旧规则");
        DefaultResult defaultResult = new DefaultResult();
        // defaultResult receives the policy's result JSON because the policy has retrundefault
        // set.
        RuleEngingService.initViewAndEidtData(rulePage, defaultResult);

        assertEquals("flexpanelap1", shown.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        // planFlag "otp" comes from the wtp_otpplan form, ruleset from setruleway, and policy from
        // policyid.
        assertEquals(Arrays.asList("otp", "2", 55L), Arrays.asList(shown.getCustomParam("planFlag"), shown.getCustomParam("ruleset"), shown.getCustomParam("policy")));
        assertEquals("加班策略", rulePage.getModel().getDataEntity().getString("policy"));
        assertEquals(RESULT, defaultResult.getValue());
        DynamicObjectCollection rows = rulePage.getModel().getEntryEntity("entryrulelist");
        assertEquals(1, rows.size());
        assertEquals("工作日加班", rows.get(0).getString("ruledescript"));
        // The copied condition gains ruleEngineSceneId "9", the scene set on the page.
        assertEquals("9", JSON.parseObject(rows.get(0).getString("filtercondition")).getString("ruleEngineSceneId"));
        // The previews are built from the display texts: the param's display name in 【】, the
        // operator, then the quoted display value.
        assertEquals("【工号】等于 \"001\"", rows.get(0).getString("filterconditionpreview"));
        assertEquals("【加班规则】\"工作日规则\"", rows.get(0).getString("filterresultpreview"));
        // entryrulelist is the only control marked as updated.
        assertEquals(Collections.singletonList("entryrulelist"), rulePage.getUpdated());
    }

    @Test
    void pageDataGetsAPolicyIdAndGoesToJsonAndBack() throws ParseException {
        DynamicObject page = new HRBaseServiceHelper("wtp_ruleenging").generateEmptyDynamicObject();
        // The second row is left blank and is not expected to come back from the round trip.
        page.set("bsed", date("2024-01-01"));
        page.getDynamicObjectCollection("entryrulelist").addNew().set("rulename", "工作日");
        page.getDynamicObjectCollection("entryrulelist").addNew();

        RuleEngingService.setPolicyNumberAndName(new AbstractFormDataModel(page) {
        });
        DynamicObject back = RuleEngingService.parseDynamicObjectJson(RuleEngingService.convertDynamicObjectToJson(page), "wtp_ruleenging");

        // setPolicyNumberAndName gives the data a positive policy id, which the JSON round trip
        // keeps.
        assertTrue(page.getLong("policyid") > 0);
        assertEquals(page.getLong("policyid"), back.getLong("policyid"));
        assertEquals(date("2024-01-01"), back.getDate("bsed"));
        assertEquals(1, back.getDynamicObjectCollection("entryrulelist").size());
        assertEquals("工作日", back.getDynamicObjectCollection("entryrulelist").get(0).getString("rulename"));
        // Rule names are "WTC_RULE_", today's date and a four-digit counter. If the first call
        // ends in 0007, the next must end in 0008.
        String prefix = "WTC_RULE_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int first = Integer.parseInt(RuleEngingService.getRuleName().substring(prefix.length()));
        assertEquals(prefix + String.format("%04d", first + 1), RuleEngingService.getRuleName());
    }

    @Test
    void invalidConditionOrResultCancelsTheOperation() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_ruleenging");
        MemoryFormView view = new MemoryFormView(parameter, null);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("save"));

        // A condition with no operators fails. Because args is given, the operation is cancelled
        // with the message for condition 1.
        assertFalse(RuleEngingService.validCondition(view, args, "{\"conditionList\":[{\"name\":\"1\",\"param\":\"number\"}],\"conditionExpressStr\":\"1\"}"));
        // With null args, the empty result still fails, but only the view's error list records it.
        assertFalse(RuleEngingService.validRuleResult(view, null, "{\"resultList\":[]}"));
        assertTrue(RuleEngingService.validRuleResult(view, args, RESULT));

        // The cancel message comes from the condition check alone. The view collects both errors
        // in call order.
        assertTrue(args.isCancel());
        assertEquals("[条件1未选择比较符。]", args.getCancelMessage());
        assertEquals(Arrays.asList("[条件1未选择比较符。]", "[请设置规则结果。]"), view.getErrors());
        // validDefaultResult reports through an "isSuccess" entry. A result with no value gives
        // FALSE.
        assertEquals(Boolean.FALSE, RuleEngingService.validDefaultResult("{\"resultList\":[{\"param\":\"x\"}]}").get("isSuccess"));
    }

    @Test
    void resultRulesMustBeInEffectByThePlanStart() throws ParseException {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_otrule");
        for (long id : new long[]{301L, 302L}) {
            DynamicObject rule = rules.generateEmptyDynamicObject();
            rule.set("id", id);
            rule.set("name", "规则" + id);
            // Rule 301 first took effect on 2024-01-01. Rule 302 has no first date and is not
            // reported below.
            rule.set("firstbsed", id == 301L ? date("2024-01-01") : null);
            rules.saveOne(rule);
        }

        // A plan starting 2023-12-31 is before rule 301's first date. The message uses the
        // rule-type and plan labels passed in.
        assertEquals("加班规则“规则301”的最早生效日期晚于当前加班方案的生效日期。",
                RuleEngingService.compareBsedWithPlanFirstBsed(RESULT, date("2023-12-31"), "wtbd_otrule", "加班方案", "加班规则"));
        // A plan starting on the rule's first date passes, with an empty string.
        assertEquals("", RuleEngingService.compareBsedWithPlanFirstBsed(RESULT, date("2024-01-01"), "wtbd_otrule", "加班方案", "加班规则"));
        // customValidator with "otp" runs the same check but starts the message with the generic
        // "规则".
        assertEquals("规则“规则301”的最早生效日期晚于当前加班方案的生效日期。",
                RuleEngingService.getInstance().customValidator(RESULT, "otp", date("2023-12-31")));
        assertEquals("", RuleEngingService.getInstance().customValidator(RESULT, "otp", date("2024-01-01")));
        // For flag "vp", the same early date gives no message.
        assertEquals("", RuleEngingService.getInstance().customValidator(RESULT, "vp", date("2023-12-31")));
    }

    @Test
    void theOvertimePlanOfTheScheduleKindsOpensTheRulePageThatItsValidatorChecks() throws ParseException {
        DynamicObject rule = new HRBaseServiceHelper("wtbd_otrule").generateEmptyDynamicObject();
        rule.set("id", 301L);
        rule.set("name", "规则301");
        rule.set("firstbsed", date("2024-01-01"));
        new HRBaseServiceHelper("wtbd_otrule").saveOne(rule);
        String planForm = AttFileScheduleConfig.OTP.getPlanKey();
        MemoryFormView planView = new MemoryFormView(new BillShowParameter(), new AbstractFormDataModel(
                new HRBaseServiceHelper(planForm).generateEmptyDynamicObject()) {
        });
        planView.getFormShowParameter().setFormId(planForm);

        RuleEngingService.genShowRuleEngingPage(planView, false);
        // The planFlag shown for the overtime schedule config's plan form is the one fed to
        // customValidator, so the page and the validator must agree on it.
        String planFlag = planView.getShownForms().get(0).getCustomParam("planFlag");

        assertEquals("规则“规则301”的最早生效日期晚于当前加班方案的生效日期。",
                RuleEngingService.getInstance().customValidator(RESULT, planFlag, date("2023-12-31")));
    }

    @Test
    void planAssociationSceneAndAppAreFound() {
        DynamicObject planPage = new HRBaseServiceHelper("wtp_otpplan").generateEmptyDynamicObject();
        planPage.set("id", 7L);
        planPage.set("policyid", 55L);
        planPage.set("ruleset", "2");
        HRBaseServiceHelper scenes = new HRBaseServiceHelper("brm_scene");
        DynamicObject scene = scenes.generateEmptyDynamicObject();
        scene.set("number", "wtp_ot");
        scenes.saveOne(scene);

        // The association stores plan 7 with policy 55.
        RuleEngingHelper.saveRuleAssociation(planPage);

        assertEquals(55L, RuleEngingHelper.queryPolicyDataByPlanId(7L).getLong("policyid"));
        // The association for plan 7 is found. Plan 8 has none.
        assertTrue(RuleEngingService.checkRuleEngingAssociation(7L));
        assertFalse(RuleEngingService.checkRuleEngingAssociation(8L));
        assertEquals(scene.getPkValue(), RuleEngingHelper.queryScene("wtp_ot").getPkValue());
        // With no app stored for "wtte", the id comes back as "0".
        assertEquals("0", RuleEngingHelper.queryAppIdByNumber("wtte"));
    }

    private static void savePolicy() {
        // Policy 55 has one enabled rule in order 1 built from the fixtures. retrundefault and
        // results give it the default result that initViewAndEidtData hands back.
        HRBaseServiceHelper policies = new HRBaseServiceHelper("brm_policy_edit");
        DynamicObject policy = policies.generateEmptyDynamicObject();
        policy.set("id", 55L);
        policy.set("name", "加班策略");
        policy.set("retrundefault", true);
        policy.set("results", RESULT);
        DynamicObject rule = policy.getDynamicObjectCollection("entryrulelist").addNew();
        rule.set("rulenumber", "R1");
        rule.set("rulename", "工作日");
        rule.set("ruledescription", "工作日加班");
        rule.set("ruleenable", true);
        rule.set("ruleorder", 1);
        rule.set("filtercondition", CONDITION);
        rule.set("filterresult", RESULT);
        policies.saveOne(policy);
    }

    private static Date date(String text) throws ParseException {
        // Parsed in the default time zone at midnight, so it equals dates the services store for
        // the same day only under that zone.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
