/*
 * Tests saving the schedule data of a new file version in one scenario. The version gets a work
 * schedule starting 2024-02-01 and a period whose only entry is March 2024, both later than the
 * file's start of 2024-01-01. The save therefore writes a schedule row and a roster entry and also
 * returns a coverage warning. The roster list filled by the save is then passed to fileSyncRoster.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

class AttFileScheduleServiceTest {

    private final AttFileScheduleService service = AttFileScheduleService.getInstance();

    @Test
    void aNewFileVersionGetsItsScheduleRowsAndRosterSyncAndItsGapsAreReported() {
        MemoryStore.clear();
        long boId = file(employee(100L), 1L, date(2024, 1, 1), 1L);
        DynamicObject version = versions(boId)[0];
        // The schedule starts a month after the file, which later yields the
        // no-data-before-2024-02-01 message.
        version.set("ws", save("wtbd_workschedule", "name", "WS", "startdate", date(2024, 2, 1)));
        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject period = periods.generateEmptyDynamicObject();
        period.set("name", "P1");
        DynamicObject entry = period.getDynamicObjectCollection("attperiodentry").addNew();
        entry.set("begindate", date(2024, 3, 1));
        entry.set("enddate", date(2024, 3, 31));
        version.set("period", periods.save(period).getLong("id"));
        List<Map<String, String>> roster = new ArrayList<>();

        // Besides saving, the call adds a roster map carrying the file boid and returns the
        // period-gap message covering the whole version range from 2024-01-01 to 2999-12-31.
        String message = service.saveAttFileScheduleAndCheck(new DynamicObject[]{version}, null, roster);

        assertEquals("考勤档案在2024-01-01至2999-12-31日期范围内，考勤周期“P1”未生成人员考勤期间数据，将会导致核算报错，请更新考勤周期。",
                message);
        DynamicObject ws = new HRBaseServiceHelper("wtp_attfilews").loadDynamicObjectArray(null)[0];
        // The new schedule row is open-ended and tied to the version id through attfilevid.
        assertEquals(MAX, ws.getDate("enddate"));
        assertEquals(version.getLong("id"), ws.getLong("attfilevid"));
        assertEquals(String.valueOf(boId), roster.get(0).get("attFileBoId"));
        // The CARD config produces no new row for this version.
        assertNull(service.genNewFileSchDy(AttFileScheduleConfig.CARD, 1L, version));
        assertEquals("工作日程表WS在2024-02-01之前没有数据。", service.validateWsSchedule(Collections.singleton(boId)));

        // With these arguments the sync writes a wts_rostersync row whose startDate is the file
        // start of 2024-01-01.
        service.fileSyncRoster(false, roster, Collections.singletonMap("fromcoordination", "fromcoordination"));
        assertEquals("2024-01-01", new HRBaseServiceHelper("wts_rostersync").loadDynamicObjectArray(null)[0]
                .getString("startDate"));
    }
}
