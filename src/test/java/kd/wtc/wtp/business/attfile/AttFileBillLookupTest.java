/*
 * Checks how AttFileCheckService finds the bills of an attendance file, grouped under bill-kind
 * keys such as otBillData. getCheckDataMap and setSwsBillData collect bills by file id alone,
 * while getAttFileBusinessData and queryBillData also weigh the version start date bsed. The setup
 * gives one file a sign card, two OT bills in status C a year apart, a leave bill in status E, a
 * trip bill, a shift bill and a batch leave bill.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

class AttFileBillLookupTest {

    private final AttFileCheckService checks = AttFileCheckService.getInstance();
    private long boId;

    @BeforeEach
    void seedFileAndBills() {
        MemoryStore.clear();
        tags();
        boId = file(employee(100L), 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        save("wtpm_signcard", "attfilebo", boId, "signdate", date(2024, 3, 1));
        save("wtom_otbill", "attfile", boId, "billno", "OT1", "billstatus", "C", "applytype", "1",
                "startdate", date(2024, 3, 1), "enddate", date(2024, 3, 1));
        save("wtom_otbill", "attfile", boId, "billno", "OT0", "billstatus", "C", "applytype", "1",
                "startdate", date(2023, 3, 1), "enddate", date(2023, 3, 1));
        save("wtabm_vabill", "attfile", boId, "billstatus", "E", "applytype", "0");
        save("wtam_tpbill", "attfile", boId, "billstatus", "C", "applytype", "2");
        save("wts_swsbill", "attfile", boId, "billstatus", "C");
        HRBaseServiceHelper batches = new HRBaseServiceHelper("wtabm_vabatchbill");
        DynamicObject batch = batches.generateEmptyDynamicObject();
        batch.set("billstatus", "C");
        batch.set("startdate", date(2024, 4, 1));
        batch.set("enddate", date(2024, 4, 2));
        // The batch bill names the file only on its entry row, not on its header.
        batch.getDynamicObjectCollection("entryentity").addNew().set("attfile", boId);
        batches.save(batch);
    }

    @Test
    void theBillsOfAFileAreFoundByKind() {
        // Only kinds that have rows get a key: no key is expected for the leave bill in status E
        // or for the trip bill, and both OT bills are found.
        Map<String, List<DynamicObject>> bills = checks.getCheckDataMap(Collections.singletonList(boId));
        checks.setSwsBillData(bills, Collections.singleton(boId));

        assertEquals(new HashSet<>(Arrays.asList("signCardData", "otBillData", "batchVaBillData", "swsBillData")), bills.keySet());
        assertEquals(2, bills.get("otBillData").size());
        // No file ids gives an empty map.
        assertTrue(checks.getCheckDataMap(Collections.emptyList()).isEmpty());
    }

    @Test
    void theBillsFromAFilesStartAreGroupedByFileAndKind() {
        DynamicObject version = FILES.loadSingle(boId);
        // Moving bsed to 2024-02-01 in memory drops the 2023 OT bill, and the trip bill now
        // appears under tpBillData.
        version.set("bsed", date(2024, 2, 1));

        Map<String, List<DynamicObject>> fileBills = checks.getAttFileBusinessData(Collections.singletonList(version), false).get(boId);

        assertEquals(new HashSet<>(Arrays.asList("signCardData", "otBillData", "tpBillData", "batchVaBillData")), fileBills.keySet());
        assertEquals("OT1", fileBills.get("otBillData").get(0).getString("billno"));
        // Asking for vaBillData alone still brings the batch leave bill, filed under
        // batchVaBillData.
        assertEquals(Collections.singleton("batchVaBillData"),
                checks.queryBillData(Collections.singletonList(version), "vaBillData", false).get(boId).keySet());
    }
}
