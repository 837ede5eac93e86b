/*
 * Tests the main attendance-file transfer service: it validates imported version rows, saves them,
 * and fills a saved row's employment data from a position relation. Before each test the store is
 * cleared, the on-job tag (status "1") and stop tag (status "2") are seeded, and Ann gets an
 * employment. The usual order is attFileTransValidator, then transferAttFile, with outcomes read
 * from getFailMap and getSuccessIds. The static row builder is shared with the append and schedule
 * tests.
 */
package kd.wtc.wtp.business.transfer;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tag;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.newcoordination.CoordTestData;
import kd.wtc.wtp.common.transfer.WTPTransferResManager;

class AttFileTransferServiceTest {

    /**
     * Package-visible so the append test can seed the same stop tag.
     */
    static final long STOP_TAG = 1439131126152047616L;
    private DynamicObject relation;

    @BeforeEach
    void seedEmployee() {
        MemoryStore.clear();
        tag(PreDataAttend.PD_ON_JOB, "1");
        tag(STOP_TAG, "2");
        // The returned relation is kept for its employee, assignment and id, which later tests
        // read.
        relation = CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1));
    }

    @Test
    void aNewPersonsFirstVersionStopsAtTheLicenceAndHerLaterVersionsWithIt() {
        DynamicObject first = row(relation.getLong("employee"), 1L, date(2024, 1, 1), date(2024, 3, 31));
        DynamicObject second = row(relation.getLong("employee"), 1L, date(2024, 4, 1), date(2024, 6, 30));
        DynamicObject[] rows = {first, second};
        AttFileTransferService service = new AttFileTransferService();
        service.attFileTransValidator(rows);

        service.transferAttFile(OperateOption.create(), rows);

        // No licence data is seeded, so the save step refuses the first version with this text.
        String refusal = "许可校验未通过：没有可用的考勤人员许可。";
        assertEquals(refusal, service.getFailMap().get(first.getLong("id")));
        // The second row is not judged on its own: it fails with failWithFirstVersion wrapping the
        // first row's refusal.
        assertEquals(WTPTransferResManager.failWithFirstVersion(refusal), service.getFailMap().get(second.getLong("id")));
        // The map holds three entries for two rows, no id succeeds, and the file table stays
        // empty.
        assertEquals(3, service.getFailMap().size());
        assertEquals(0, service.getSuccessIds().size());
        assertEquals(0, FILES.loadDynamicObjectArray(null).length);
    }

    @Test
    void rowsWithAGapOrWithoutAPositionRelationFail() {
        long bob = CoordTestData.employment("Bob", 501L, 7L, date(2024, 1, 1)).getLong("employee");
        long cid = CoordTestData.employment("Cid", 501L, 7L, date(2024, 1, 1)).getLong("employee");
        // Ann has a gap in April 2024; Bob has the same gap but his org changes from 1 to 2 across
        // it; Cid starts 2023-06-01, before his employment begins on 2024-01-01.
        DynamicObject[] rows = {row(relation.getLong("employee"), 1L, date(2024, 1, 1), date(2024, 3, 31)),
                row(relation.getLong("employee"), 1L, date(2024, 5, 1), MAX),
                row(bob, 1L, date(2024, 1, 1), date(2024, 3, 31)), row(bob, 2L, date(2024, 5, 1), MAX),
                row(cid, 1L, date(2023, 6, 1), MAX)};
        AttFileTransferService service = new AttFileTransferService();

        service.attFileTransValidator(rows);

        // The reported gap is 2024-04-01 to 2024-04-30, the day after the first end to the day
        // before the next start. Each message ends with ";".
        assertEquals(WTPTransferResManager.attFileVersionCutOff(date(2024, 4, 1), date(2024, 4, 30)) + ";",
                service.getFailMap().get(rows[1].getLong("id")));
        // Bob's rows change org across the gap, so they get the file cut-off message instead of
        // the version cut-off one.
        assertEquals(WTPTransferResManager.attFileCutOff(date(2024, 4, 1), date(2024, 4, 30)) + ";",
                service.getFailMap().get(rows[2].getLong("id")));
        // Cid's row predates his employment, so no position relation is found for it.
        assertEquals(WTPTransferResManager.posEmpOrgRelLose(), service.getFailMap().get(rows[4].getLong("id")));
    }

    @Test
    void aPersonWhoseRowsHaveAGapDoesNotKeepAnotherPersonsRowFromItsSave() {
        long bob = CoordTestData.employment("Bob", 501L, 7L, date(2025, 1, 1)).getLong("employee");
        DynamicObject bobs = row(bob, 1L, date(2025, 1, 1), MAX);
        // Ann's rows leave May and June 2024 uncovered, while Bob's single row is valid on its
        // own.
        DynamicObject[] rows = {row(relation.getLong("employee"), 1L, date(2024, 2, 1), date(2024, 4, 30)),
                row(relation.getLong("employee"), 1L, date(2024, 7, 1), MAX), bobs};
        AttFileTransferService service = new AttFileTransferService();
        service.attFileTransValidator(rows);

        service.transferAttFile(OperateOption.create(), rows);

        // Bob's row still reaches the save step and gets the licence refusal, showing Ann's gap
        // did not block his row.
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", service.getFailMap().get(bobs.getLong("id")));
    }

    @Test
    void aRowToSaveTakesTheEmploymentDataOfItsPositionRelation() {
        // A primary assignment record with admin-org classification and status "1" ties employee
        // and assignment, giving handlerAttFile a position relation to find.
        save("hrpi_assignmentmag", "employee", relation.getLong("employee"), "assignment", relation.getLong("assignment"),
                "isprimary", true, "otclassify", PreDataOtClassify.OTCLASSIFY_ADMINORG, "assignmentstatus", "1");
        DynamicObject row = row(relation.getLong("employee"), 1L, date(2024, 6, 1), MAX);
        row.set("iscurrentversion", true);

        AttFileTransferService.handlerAttFile(new DynamicObject[]{row}, true);

        // The row takes the relation's id and the admin org 501 passed to employment.
        assertEquals(relation.getLong("id"), row.getLong("empposorgrel"));
        assertEquals(501L, row.getLong("adminorg"));
        assertFalse(row.getBoolean("ismanaged"));
        // iscurrentversion was set true above and comes back false, so the handler resets it.
        assertFalse(row.getBoolean("iscurrentversion"));
    }

    /**
     * Builds an unsaved file row with a fresh id and the loaded employee. Its bsed/bsled span also
     * sets startdate, enddate is MAX, and atttag is on-job.
     */
    static DynamicObject row(long employee, long org, Date bsed, Date bsled) {
        DynamicObject row = FILES.generateEmptyDynamicObject();
        row.set("id", MemoryStore.nextId());
        row.set("employee", new HRBaseServiceHelper("hrpi_employee").loadSingle(employee));
        row.set("org", org);
        row.set("bsed", bsed);
        row.set("bsled", bsled);
        row.set("startdate", bsed);
        row.set("enddate", MAX);
        row.set("atttag", PreDataAttend.PD_ON_JOB);
        row.set("atttag_id", PreDataAttend.PD_ON_JOB);
        return row;
    }
}
