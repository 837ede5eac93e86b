/*
 * Drives AttConfirmRuleHelper against a MemoryFormView that holds an attendance confirm rule.
 * setPersonRange opens the person filter form inside the rule page, beforeDoOperation checks the
 * filter's target condition before an operation, and afterDoOperation reacts to finished
 * operations. The filter page's id is cached under the key passed as "range", and condition()
 * reads that id back to reach the TargetCondition control. So setPersonRange has to run before the
 * condition is set or checked.
 */
package kd.wtc.wtp.business.attconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AttConfirmRuleHelperTest {

    /**
     * One condition named 1 (number is 001) under the expression "1". The tests build bad variants
     * by string replace on the operator or on the expression.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"name\":\"1\",\"param\":\"number\",\"displayParam\":\"工号\","
            + "\"operators\":\"is\",\"value\":\"001\",\"displayValue\":\"001\"}],\"conditionExpressList\":[{}],\"conditionExpressStr\":\"1\"}";

    private final AttConfirmRuleHelper helper = AttConfirmRuleHelper.getInstance();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        // Gives the filter form a targetconditionap control of type TargetCondition for
        // condition() to read and write.
        MemoryFormView.declareControl("wtbd_personfilter", "targetconditionap", TargetCondition::new);
    }

    @Test
    void showsTheStoredPersonRangeReadOnlyForARuleNotInDraft() {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("wtbd_perfilterconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("metanumber", "wtam_attconfirmrule");
        config.set("basedataid", 7L);
        config.set("conditions", CONDITION);
        configs.saveOne(config);
        // Status C plus a stored filter config for rule 7 should open the range read-only, filled
        // with the stored conditions.
        MemoryFormView view = ruleView("C");

        helper.setPersonRange(view, view.getModel(), view.getPageCache(), "range", "wtam_attconfirmrule", 7L);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtbd_personfilter", shown.getFormId());
        assertEquals("flexperscope", shown.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(CONDITION, condition(view).getValue());
    }

    @Test
    void saveGoesOnOnlyWithAFilledValidPersonRange() {
        MemoryFormView view = ruleView("A");
        helper.setPersonRange(view, view.getModel(), view.getPageCache(), "range", "wtam_attconfirmrule", 7L);
        // A rule in status A gets the range in edit mode.
        assertEquals(OperationStatus.EDIT, view.getShownForms().get(0).getStatus());

        // Save and submit are cancelled when the condition is missing, has no expressions, uses
        // is_or_isSub, or has an expression naming an undefined condition 2. Audit goes on even
        // with no condition, and submitandaudit goes on with a valid one.
        assertEquals("请按要求填写“人员范围”。", cancelled(view, "save", null));
        assertEquals("请按要求填写“人员范围”。", cancelled(view, "submit", "{\"conditionExpressList\":[]}"));
        assertEquals("暂不支持“等于/...的下级”，请重新选择其他选项。",
                cancelled(view, "save", CONDITION.replace("\"is\"", "\"is_or_isSub\"")));
        assertEquals("条件表达式中的2不是已设置的条件。", cancelled(view, "save", CONDITION.replace("\"1\"}", "\"1 or 2\"}")));
        assertNull(cancelled(view, "audit", null));
        assertNull(cancelled(view, "submitandaudit", CONDITION));
    }

    @Test
    void newPushRowGetsItsRecipientDisabledAndOnlySuccessRefreshes() {
        MemoryFormView view = ruleView("A");
        // Two rows make index 1 the newest row; only its recipientplugin is expected to be
        // disabled.
        view.getModel().getEntryEntity("pussetentity").addNew();
        view.getModel().getEntryEntity("pussetentity").addNew();
        OperationResult success = new OperationResult();
        success.setSuccess(true);

        helper.afterDoOperation(new AfterDoOperationEventArgs("pusnewentry", success), view.getPageCache(), view, view.getModel(), "range");
        helper.afterDoOperation(new AfterDoOperationEventArgs("unaudit", new OperationResult()), view.getPageCache(), view, view.getModel(), "range");
        helper.afterDoOperation(new AfterDoOperationEventArgs("save", success), view.getPageCache(), view, view.getModel(), "range");

        // The three calls together are expected to leave a single disabled field and a single
        // refresh, recorded as an empty key.
        assertEquals(Collections.singletonMap("recipientplugin#1", Boolean.FALSE), view.getEnabled());
        assertEquals(Collections.singletonList(""), view.getUpdated());
    }

    /**
     * An empty rule holding only the status the test passes; the page itself is always opened in
     * edit status.
     */
    private static MemoryFormView ruleView(String status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtam_attconfirmrule");
        parameter.setStatus(OperationStatus.EDIT);
        DynamicObject rule = new HRBaseServiceHelper("wtam_attconfirmrule").generateEmptyDynamicObject();
        rule.set("status", status);
        return new MemoryFormView(parameter, new AbstractFormDataModel(rule) {
        });
    }

    private static TargetCondition condition(MemoryFormView view) {
        return view.getView(view.getPageCache().get("range")).getControl("targetconditionap");
    }

    /**
     * The tip the operation was cancelled with, or null when it goes on (then the condition is handed on).
     */
    private String cancelled(MemoryFormView view, String operateKey, String value) {
        condition(view).setValue(value);
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate);
        helper.beforeDoOperation(args, view.getPageCache(), view, "range");
        if (!args.isCancel()) {
            // Audit is expected to hand on no targetCondition; the other operations hand on the
            // raw value.
            assertEquals(operate.getOption().getVariables().get("targetCondition"), "audit".equals(operateKey) ? null : value);
            return null;
        }
        // Tips pile up on the view across calls, so the last one belongs to this call.
        return view.getTips().get(view.getTips().size() - 1);
    }
}
