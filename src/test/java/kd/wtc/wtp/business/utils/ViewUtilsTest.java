/*
 * Tests two view helpers: one opens the sign-card list from a view, the other clears the changed
 * flags of chosen entry fields. Before each test, openView builds a fresh empty wtp_attfilebase
 * bill and a MemoryFormView over it. Shown forms and entry rows therefore never carry over between
 * tests.
 */
package kd.wtc.wtp.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ViewUtilsTest {

    private DynamicObject bill;
    private MemoryFormView view;

    @BeforeEach
    void openView() {
        MemoryStore.clear();
        bill = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        view = new MemoryFormView(new FormShowParameter(), new AbstractFormDataModel(bill) {
        });
    }

    @Test
    void opensTheSignCardListOfTheView() {
        Map<String, Object> param = Collections.singletonMap("attfile", 5L);

        ViewUtils.jumpSignCardListView(param, view, ShowType.MainNewTabPage);
        // The second call passes a null param and Modal; only its missing custom param is checked,
        // from the second shown form.
        ViewUtils.jumpSignCardListView(null, view, ShowType.Modal);

        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        // Expected: form wtpm_signcard, app wtpm, no right check, MainNewTabPage, a page id of the
        // view's page id followed by the form id, and the param map under "param".
        assertEquals("wtpm_signcard|wtpm|false|MainNewTabPage|" + view.getPageId() + "wtpm_signcard|" + param,
                shown.getBillFormId() + "|" + shown.getAppId() + "|" + shown.isHasRight() + "|"
                        + shown.getOpenStyle().getShowType() + "|" + shown.getPageId() + "|" + shown.getCustomParam("param"));
        assertNull(view.getShownForms().get(1).getCustomParam("param"));
    }

    @Test
    void marksTheChosenEntryFieldsUnchangedOnEveryRow() {
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < 2; i++) {
            DynamicObject row = entry.addNew();
            row.set("a", "x");
            row.set("b", "y");
            // Flags 0 and 1 are set on both rows, so the assertions can tell a cleared field from
            // one left alone.
            row.getDataEntityState().setBizChanged(0, true);
            row.getDataEntityState().setBizChanged(1, true);
        }

        // "missing" is not an entry field; the call must skip it without failing and clear only
        // "a".
        ViewUtils.setEntryFieldNotChanged(view, "entryentity", new String[]{"a", "missing"});

        for (DynamicObject row : entry) {
            assertEquals(false, row.getDataEntityState().isBizChanged(0));
            // Flag 1 stays set because "b" was not chosen.
            assertTrue(row.getDataEntityState().isBizChanged(1));
        }
    }
}
