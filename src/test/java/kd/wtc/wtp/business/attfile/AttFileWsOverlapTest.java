/*
 * Tests how AttFileCheckService builds overlap queries for a checked work schedule against a
 * file's stored schedules. The stored schedules are 10, from 2024-01-01 to 2024-03-31, and 11,
 * from 2024-04-01 onward. The checked schedule 12 runs from 2024-02-15 to 2024-04-30, so it starts
 * inside 10 and ends inside 11. One query is built for each boundary.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AttFileWsOverlapTest {

    @Test
    void aWorkScheduleStartingAndEndingInsideOthersGivesOneQueryPerBoundary() {
        MemoryStore.clear();
        long employee = employee(100L);
        long boId = file(employee, 1L, date(2024, 1, 1), 1L);
        save("wtp_attfilews", "attfileid", boId, "ws", 10L, "startdate", date(2024, 1, 1), "enddate", date(2024, 3, 31));
        save("wtp_attfilews", "attfileid", boId, "ws", 11L, "startdate", date(2024, 4, 1), "enddate", MAX);
        DynamicObject checked = new HRBaseServiceHelper("wtp_attfilews").generateEmptyDynamicObject();
        checked.set("ws", 12L);
        checked.set("startdate", date(2024, 2, 15));
        checked.set("enddate", date(2024, 4, 30));

        List<Map<String, Object>> queries = AttFileCheckService.getInstance().getWsOverlapQueryParam(
                Collections.singleton(employee), Collections.singletonMap(boId, checked),
                Collections.singletonMap(employee, FILES.loadSingle(boId)));

        assertEquals(2, queries.size());
        assertEquals(boId + "_12", queries.get(0).get("bizKey"));
        // The start query uses the day before the checked start, 2024-02-14, which falls in
        // schedule 10.
        assertEquals(date(2024, 2, 14), queries.get(0).get("startDate"));
        assertEquals(10L, queries.get(0).get("startDateWorkScheduleId"));
        // The end query's key has a trailing underscore that tells it apart from the start query's
        // key.
        assertEquals(boId + "_12_", queries.get(1).get("bizKey"));
        // The end query uses the day after the checked end, 2024-05-01, which falls in schedule
        // 11.
        assertEquals(date(2024, 5, 1), queries.get(1).get("endDate"));
        assertEquals(11L, queries.get(1).get("endDateWorkScheduleId"));
    }
}
