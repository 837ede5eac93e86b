/*
 * Tests the discard flow for attendance files, using a MemoryFormView that records the confirms
 * and forms it is asked to show. seedFile saves one file named "Ann" for an employee and keeps its
 * boid. The first test shows that the confirm dialog turns into a detailed page once an overtime
 * bill is linked to the file. The second test follows the business-data links to their bill lists
 * and checks the coordination tip.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtp.business.attfile.discard.AttFileDiscardServiceImpl;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

class AttFileDiscardPageTest {

    private MemoryFormView view;
    private long boId;
    private List<Long> boIds;

    @BeforeEach
    void seedFile() {
        MemoryStore.clear();
        // A fresh view per test keeps getConfirms() and getShownForms() limited to what that test
        // triggered.
        view = new MemoryFormView(new FormShowParameter(), null);
        boId = file(employee(100L), 1L, date(2024, 1, 1), 1L);
        boIds = Collections.singletonList(boId);
        DynamicObject file = FILES.loadSingle(boId);
        // The messages below show this name together with the file number "F" plus the boid.
        file.set("textname", "Ann");
        FILES.save(file);
    }

    @Test
    void aFileWithBillsOpensTheDetailedPageAndOneWithoutAsksForConfirmation() {
        List<DynamicObject> files = Collections.singletonList(FILES.loadSingle(boId));
        // With no bill linked yet, the only output is one confirm text: the normal discard text
        // for Ann's file followed by the confirm suffix.
        AttFileFormUtils.genShowDiscardConfirmPageByBusinessData(files, Collections.emptyMap(), boIds, new IFormPlugin() {
        }, view, 0L);
        assertEquals(Collections.singletonList(AttFileKDString.discardNormalAttBase("Ann", "F" + boId)
                + AttFileKDString.discardConfirm()), view.getConfirms());

        // An overtime bill with status C and apply type 1 now points at the file. Because of it,
        // the second call opens the wtp_discardconfirmm page with count 1 under otBillData and a
        // "discard" close callback.
        save("wtom_otbill", "attfile", boId, "billstatus", "C", "applytype", "1");
        AttFileFormUtils.genShowDiscardConfirmPageByBusinessData(files, Collections.emptyMap(), boIds, new IFormPlugin() {
        }, view, 0L);
        FormShowParameter page = view.getShownForms().get(0);
        assertEquals("wtp_discardconfirmm", page.getFormId());
        assertEquals(Collections.singletonMap("otBillData", 1), page.getCustomParam("checkDataMap"));
        assertEquals("discard", page.getCloseCallBack().getActionId());
        // Every passed boid is returned under "success" with an empty message.
        Map<String, Map<Long, String>> returned = AttFileFormUtils.processingDiscardReturnResults(boIds);
        assertEquals(Collections.singletonMap(boId, ""), returned.get("success"));
    }

    @Test
    void theBusinessDataLinksOpenTheirBillListsAndTheTipNamesThePersonsFiles() {
        // The two jumps open two lists in call order: overtime bills at index 0 and sign cards at
        // index 1.
        AttFileDiscardServiceImpl.getInstance().checkDataHyperLinkClick("otBillData", view, boIds);
        AttFileFormUtils.jumpToCheckDataPage("signCardData", boIds, date(2024, 1, 2), null, null, view, "changebill");

        assertEquals("wtom_otbill", ((ListShowParameter) view.getShownForms().get(0)).getBillFormId());
        assertEquals("wtpm_signcard", ((ListShowParameter) view.getShownForms().get(1)).getBillFormId());
        // With coordination type "M", the top tip is the coordination variant of the normal
        // discard text for the person's file.
        assertEquals(AttFileKDString.discardNormalAttBaseByCoordinationM("Ann", "F" + boId),
                AttFileFormUtils.getDiscardPageTopTipsByCoordination(FILES.loadSingle(boId).getLong("employee"), "Ann", "M", null));
    }
}
