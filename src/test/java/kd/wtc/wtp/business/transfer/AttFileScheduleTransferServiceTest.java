/*
 * Tests the schedule transfer service, which turns imported rows into schedule records attached to
 * the version of a person's attendance file that covers each row. The service is built with the
 * schedule kinds it handles, and each kind saves to its own table. seedFile gives Ann a stored
 * file from 2025-03-01 before each test; schedule builds a row through
 * AttFileTransferServiceTest.row and adds a period id. batchTransfer is checked for success ids,
 * the fail map and the saved records; validatorSchedule is checked on its own for gaps.
 */
package kd.wtc.wtp.business.transfer;

import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tag;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static kd.wtc.wtp.business.transfer.AttFileTransferServiceTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtp.business.newcoordination.CoordTestData;
import kd.wtc.wtp.common.transfer.WTPTransferResManager;

class AttFileScheduleTransferServiceTest {

    /**
     * Built with only the PERIOD kind, so these tests expect records in wtp_attfileperiod alone.
     */
    private final AttFileScheduleTransferService service =
            new AttFileScheduleTransferService(Collections.singletonList(AttFileScheduleConfig.PERIOD));
    private long ann;
    private long boId;

    @BeforeEach
    void seedFile() {
        MemoryStore.clear();
        tag(PreDataAttend.PD_ON_JOB, "1");
        ann = CoordTestData.employment("Ann", 501L, 7L, date(2025, 3, 1)).getLong("employee");
        boId = file(ann, 1L, date(2025, 3, 1), PreDataAttend.PD_ON_JOB);
    }

    @Test
    void eachRowBecomesAScheduleOfTheFileVersionCoveringItAndALaterRowEndsTheEarlierOne() {
        DynamicObject quarterly = schedule(ann, date(2025, 3, 1), date(2025, 5, 31), 31L);
        DynamicObject monthly = schedule(ann, date(2025, 6, 1), MAX, 32L);
        long bob = CoordTestData.employment("Bob", 501L, 7L, date(2025, 3, 1)).getLong("employee");
        // Bob has employment but no stored file, so no file version can be picked for his row and
        // it fails with unPickAttFileVersion.
        DynamicObject withoutFile = schedule(bob, date(2025, 3, 1), MAX, 33L);

        TransferOpResultVo result = service.batchTransfer(Arrays.asList(quarterly, monthly, withoutFile));

        assertEquals(new HashSet<>(Arrays.asList(quarterly.getPkValue(), monthly.getPkValue())), result.getSuccessIds());
        assertEquals(Collections.singletonMap(withoutFile.getLong("id"), WTPTransferResManager.unPickAttFileVersion()),
                result.getFailMap());
        // Loaded in startdate order, so index 0 is the March record and index 1 the June one.
        DynamicObject[] schedules = new HRBaseServiceHelper("wtp_attfileperiod").loadDynamicObjectArray(null, "startdate");
        assertEquals(2, schedules.length);
        // The March row keeps its own end, 2025-05-31, because the June row follows it; both
        // records point at Ann's file boid.
        assertEquals(Arrays.asList(31L, date(2025, 3, 1), date(2025, 5, 31), boId), Arrays.asList(schedules[0].getLong("period"),
                schedules[0].getDate("startdate"), schedules[0].getDate("enddate"), schedules[0].getLong("attfileid")));
        assertEquals(Arrays.asList(32L, date(2025, 6, 1), MAX, boId), Arrays.asList(schedules[1].getLong("period"),
                schedules[1].getDate("startdate"), schedules[1].getDate("enddate"), schedules[1].getLong("attfileid")));
    }

    @Test
    void theFirstRowOfAFileRunsToTheMaximumDateInEveryTimeHistoryPage() {
        DynamicObject quarterly = schedule(ann, date(2025, 3, 1), date(2025, 5, 31), 31L);
        // A ws value is set so the second kind, WS, has something to save.
        quarterly.set("ws", 41L);

        new AttFileScheduleTransferService(Arrays.asList(AttFileScheduleConfig.PERIOD, AttFileScheduleConfig.WS))
                .batchTransfer(Collections.singletonList(quarterly));

        // A lone row's end of 2025-05-31 becomes MAX in both tables, since no later row ends it.
        assertEquals(MAX, new HRBaseServiceHelper("wtp_attfileperiod").loadDynamicObjectArray(null, null)[0].getDate("enddate"));
        assertEquals(MAX, new HRBaseServiceHelper("wtp_attfilews").loadDynamicObjectArray(null, null)[0].getDate("enddate"));
    }

    @Test
    void schedulesWithAGapAreAllRefused() {
        // Nothing covers April 2024 between these rows, so both rows get the cut-off message, not
        // only the later one.
        DynamicObject first = schedule(ann, date(2024, 1, 1), date(2024, 3, 31), 31L);
        DynamicObject second = schedule(ann, date(2024, 5, 1), MAX, 32L);

        TransferOpResultVo result = service.validatorSchedule(Arrays.asList(first, second));

        assertEquals(WTPTransferResManager.attFileSchVersionCutOff(), result.getFailMap().get(first.getLong("id")));
        assertEquals(WTPTransferResManager.attFileSchVersionCutOff(), result.getFailMap().get(second.getLong("id")));
    }

    /**
     * Passes org 0; the row's bsed and bsled become the schedule span, and period is the value
     * expected in the saved record's period field.
     */
    private static DynamicObject schedule(long employee, Date bsed, Date bsled, long period) {
        DynamicObject schedule = row(employee, 0L, bsed, bsled);
        schedule.set("period", period);
        return schedule;
    }
}
