/*
 * Tests two scheduled tasks against the in-memory store: the all-sync task, which generates
 * per-person attendance periods, and the regular clean task, which deletes retired ones. Each test
 * seeds a period, files, versions and per-person period rows through PeriodTestData. It then runs
 * the task with the current request context and an empty parameter map. Finally it reads back each
 * file's period numbers, ordered by begin date, through numbers.
 */
package kd.wtc.wtp.business.task;

import static kd.wtc.wtp.business.attperiod.PeriodTestData.PER_ATT_PERIODS;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attperiod.PeriodTestData;

class PerAttPeriodTasksTest {

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void syncGeneratesPeriodsOnlyForFilesWithoutOneOnTheLastDayOfNextYear() {
        // The period runs from the current year through the next, so the only difference between
        // the two files below is whether a per-person period already exists.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        DynamicObject period = PeriodTestData.savePeriod(year, year + 1);
        PeriodTestData.saveCodeRule();
        long lacking = PeriodTestData.saveFile(1L, date(year, 1, 1), period.getLong("id"));
        // Only the lacking file gets a version, and it is open-ended to 2999-12-31; the sync is
        // expected to number four new periods for it, PAP-1 to PAP-4.
        PeriodTestData.saveVersion(lacking, date(year, 1, 1), date(2999, 12, 31), "1");
        long covered = PeriodTestData.saveFile(2L, date(year, 1, 1), period.getLong("id"));
        // The covered file already holds one record, numbered OLD3 from the 3 passed here, and
        // must come out unchanged.
        PeriodTestData.savePerAttPeriod(covered, 1L, period, 3, "1");

        new PersonAttPeriodAllSyncTask().execute(RequestContext.get(), Collections.emptyMap());

        assertEquals(Arrays.asList("PAP-1", "PAP-2", "PAP-3", "PAP-4"), numbers(lacking));
        assertEquals(Collections.singletonList("OLD3"), numbers(covered));
    }

    @Test
    void cleanDeletesOnlyTheRetiredPeriodsThatNothingReferences() {
        DynamicObject period = PeriodTestData.savePeriod(2030, 2030);
        // File 1's two records both carry status "0", but only the one saved next is referenced,
        // so only OLD0 of file 1 is expected to go.
        PeriodTestData.savePerAttPeriod(1L, 1L, period, 0, "0");
        DynamicObject referenced = PeriodTestData.savePerAttPeriod(1L, 1L, period, 1, "0");
        // File 2's record carries "1" and has no reference, yet it survives, so status alone
        // decides which unreferenced rows are deleted.
        PeriodTestData.savePerAttPeriod(2L, 1L, period, 0, "1");
        // A push record pointing at a period id is the reference that keeps a status-"0" period
        // from being cleaned.
        HRBaseServiceHelper pushRecords = new HRBaseServiceHelper("wtam_attconpushrecord");
        DynamicObject pushRecord = pushRecords.generateEmptyDynamicObject();
        pushRecord.set("perattperiod", referenced.getLong("id"));
        pushRecords.save(pushRecord);

        new PerAttPeriodRegularCleanTask().execute(RequestContext.get(), Collections.emptyMap());

        assertEquals(Collections.singletonList("OLD1"), numbers(1L));
        assertEquals(Collections.singletonList("OLD0"), numbers(2L));
    }

    /**
     * Collects one file's period numbers in begin-date order, so the assertions compare ordered
     * lists.
     */
    private static List<String> numbers(long file) {
        return Arrays.stream(PER_ATT_PERIODS.queryOriginalArray("number", new QFilter[]{new QFilter("fileboid", "=", file)},
                "begindate")).map(row -> row.getString("number")).collect(Collectors.toList());
    }
}
