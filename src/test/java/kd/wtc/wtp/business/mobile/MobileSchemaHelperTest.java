/*
 * Tests the MobileSchemaHelper singleton on an in-memory view over a wtp_mobileschema bill. The
 * page cache lists the bill numbers A01 and B02. Each number has a boolean field named "dynamicap"
 * followed by the number in lower case. The helper turns the checked fields into the comma-wrapped
 * text of selectedbill and back again. It also hides or shows that field, and reuses one page id
 * for each attendance item id.
 */
package kd.wtc.wtp.business.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MobileSchemaHelperTest {

    private final MobileSchemaHelper helper = MobileSchemaHelper.getInstance();
    private DynamicObject bill;
    private MemoryFormView view;

    @BeforeEach
    void openView() {
        MemoryStore.clear();
        bill = new HRBaseServiceHelper("wtp_mobileschema").generateEmptyDynamicObject();
        // A01 is checked and B02 is not.
        bill.set("dynamicapa01", true);
        bill.set("dynamicapb02", false);
        view = new MemoryFormView(new FormShowParameter(), new AbstractFormDataModel(bill) {
        });
        view.getPageCache().put("page_cache_selectedbill", "[{\"number\":\"A01\"},{\"number\":\"B02\"}]");
    }

    @Test
    void checkedBillsBecomeTheSelectionAndBack() {
        helper.setDataToSelectBill(view);
        // Only A01 is checked, so the selection holds just A01, wrapped in commas on both sides.
        assertEquals(",A01,", bill.getString("selectedbill"));
        // The selection field is hidden when at least one bill is checked.
        assertEquals(Boolean.FALSE, view.getVisible("selectedbill"));

        bill.set("dynamicapa01", false);
        // The selection names B02 and X09; X09 is not in the cached list.
        bill.set("selectedbill", ",B02,X09,");
        helper.setSelectBillToData(view);
        // A01 is unchecked and B02 checked, following the selection rather than the earlier field
        // values.
        assertEquals("false|true", bill.getBoolean("dynamicapa01") + "|" + bill.getBoolean("dynamicapb02"));
        // X09 gets no field, because only numbers in the cached list are mapped.
        assertNull(bill.get("dynamicapx09"));
    }

    @Test
    void nothingCheckedClearsAndShowsTheSelection() {
        bill.set("dynamicapa01", false);
        bill.set("selectedbill", ",A01,");

        helper.setDataToSelectBill(view);

        // With nothing checked, the selection is cleared and the field is shown again.
        assertNull(bill.get("selectedbill"));
        assertEquals(Boolean.TRUE, view.getVisible("selectedbill"));
    }

    @Test
    void anAttendanceItemsFormReusesItsPage() {
        BillShowParameter first = new BillShowParameter();
        BillShowParameter again = new BillShowParameter();
        BillShowParameter other = new BillShowParameter();

        helper.cacheAttItemPageId(7L, first, view);
        helper.cacheAttItemPageId(7L, again, view);
        helper.cacheAttItemPageId(8L, other, view);

        // The same item id, 7, gets the same page id both times, while item 8 gets a different
        // one.
        assertNotNull(first.getPageId());
        assertEquals(first.getPageId(), again.getPageId());
        assertNotEquals(first.getPageId(), other.getPageId());
    }
}
