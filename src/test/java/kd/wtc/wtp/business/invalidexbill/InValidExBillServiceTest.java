/*
 * Tests the InValidExBillService singleton in two areas. The first logs exception bills and marks
 * them as handled. The second decides whether auditing is allowed under archive control, from a
 * passed option map, the "wtc.grayscale.archctrl" system property and a bos_appparam row of the
 * "wtte" app.
 */
package kd.wtc.wtp.business.invalidexbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

class InValidExBillServiceTest {

    private final InValidExBillService service = InValidExBillService.getInstance();
    private final HRBaseServiceHelper exBills = new HRBaseServiceHelper("wtp_invalidexbill");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @AfterEach
    void closeArchiveControl() {
        // Clears the switch so that turning it on in one test does not carry over to the others.
        System.clearProperty("wtc.grayscale.archctrl");
    }

    @Test
    void exBillsAreLoggedThenMarkedHandled() {
        // A 300-character info string, longer than the stored field keeps.
        String longInfo = new String(new char[300]).replace('\0', 'x');
        // An empty list returns null rather than an operation result.
        assertNull(service.addExBills(Collections.emptyList()));

        // Bill 1 is logged twice, under two bill types, while bill 2 is logged once.
        assertTrue(service.addExBills(Arrays.asList(dto(1L, "wtam_vabill", longInfo), dto(2L, "wtam_vabill", "超出"),
                dto(1L, "wtam_otbill", null))).isSuccess());
        // Only the wtam_vabill row of bill 1 is marked; the wtam_otbill row with the same bill id
        // stays unhandled.
        service.markExBillHandled(Collections.singletonList(1L), "wtam_vabill");

        // Both rows of bill 1 have billno B1; sorting by bill type ascending puts wtam_otbill
        // first, so rows[1] is the marked wtam_vabill row.
        DynamicObject[] rows = exBills.loadDynamicObjectArray(new QFilter[]{new QFilter("billno", "=", "B1")}, "billtype asc");
        assertEquals("0", rows[0].getString("handlestatus"));
        assertEquals("1", rows[1].getString("handlestatus"));
        assertEquals(10001L, rows[1].getLong("handler"));
        // The 300 characters are cut to 255: 252 characters of the original followed by "...".
        assertEquals(252, rows[1].getString("exinfo").indexOf("..."));
        assertEquals(255, rows[1].getString("exinfo").length());
        // Short info is stored unchanged, and marking bill 1 leaves bill 2 unhandled.
        assertEquals("超出", exBills.loadDynamicObject(new QFilter("billid", "=", 2L)).getString("exinfo"));
        assertEquals("0", exBills.loadDynamicObject(new QFilter("billid", "=", 2L)).getString("handlestatus"));
    }

    @Test
    void archiveControlAllowsAuditOnlyWhenAskedOrSwitchedOn() {
        Map<String, String> asked = new HashMap<>();
        asked.put("allowauditinac", "true");
        DynamicObject app = new HRBaseServiceHelper("bos_devportal_bizapp").generateEmptyDynamicObject();
        app.set("number", "wtte");
        new HRBaseServiceHelper("bos_devportal_bizapp").saveOne(app);

        // The option map asks for auditing with "allowauditinac" set to "true", which is enough
        // without the switch.
        assertTrue(service.isAllowAuditedInArchCtrl(asked));
        assertFalse(service.isAllowAuditedInArchCtrl(OperateOption.create()));
        System.setProperty("wtc.grayscale.archctrl", "true");
        // With the switch on but no app parameter saved yet, a null map still gives false.
        assertFalse(service.isAllowAuditedInArchCtrl((Map<String, String>) null));
        // An app parameter of the wtte app for org 100000 turns allowauditinac on; after it is
        // saved, even an empty map gives true.
        DynamicObject param = new HRBaseServiceHelper("bos_appparam").generateEmptyDynamicObject();
        param.set("appid", app.getString("id"));
        param.set("org", 100000L);
        param.set("paramkey", "allowauditinac");
        param.set("paramvalue", Boolean.TRUE);
        new HRBaseServiceHelper("bos_appparam").saveOne(param);
        assertTrue(service.isAllowAuditedInArchCtrl(new HashMap<>()));
    }

    /**
     * Every dto uses org 100000 and attendance file 5, and takes its billno from the id, for
     * example B1.
     */
    private static InValidExBillDto dto(Long billId, String billType, String exInfo) {
        InValidExBillDto dto = new InValidExBillDto();
        dto.setOrgId(100000L);
        dto.setBillno("B" + billId);
        dto.setBilltype(billType);
        dto.setBillid(billId);
        dto.setAttfilebo(5L);
        dto.setExinfo(exInfo);
        return dto;
    }
}
