/*
 * Tests how person attendance periods are generated for a single attendance file, mostly through
 * PerAttPeriodDataService.processAndSavePerAttPeriodData and in places by calling
 * PerAttPeriodGenService directly. Each test starts from an emptied MemoryStore holding a bill
 * with entries 2030H1 to 2031H2. It seeds a file, versions, state info and a code rule through
 * PeriodTestData, then runs generate. Finally it checks the task detail's state and message and
 * the stored periods as periods() renders them. The cut and belong-type system properties that
 * some tests set are cleared after every test.
 */
package kd.wtc.wtp.business.attperiod.task;

import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodTestData;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

class PerAttPeriodGenServiceTest {

    /**
     * Used both for the saved file and as the value of the file-to-employee map that generate
     * passes in.
     */
    private static final long EMPLOYEE = 3001L;

    private DynamicObject period;

    @BeforeEach
    void seed() {
        // Emptying the store first keeps rows from earlier tests out of the queries below.
        MemoryStore.clear();
        period = PeriodTestData.savePeriod(2030, 2031);
    }

    @AfterEach
    void clearParams() {
        // These are JVM-wide properties, so a value left set would change how every later test
        // generates.
        System.clearProperty("kd.wtc.wtp.perattperiod.cut");
        System.clearProperty("kd.wtc.wtp.perattperiod.belongtype");
    }

    @Test
    void generatesNewPeriodsKeepsMatchingOnesAndRetiresTheRest() {
        PeriodTestData.saveCodeRule();
        long file = PeriodTestData.saveFile(EMPLOYEE, date(2030, 7, 1), period.getLong("id"));
        long version = PeriodTestData.saveVersion(file, date(2030, 7, 1), WTCHisServiceHelper.getMaxEndDate(), "1");
        DynamicObject kept = PeriodTestData.savePerAttPeriod(file, version, period, 1, "1");
        kept.set("firstnotstorage", Boolean.TRUE);
        PeriodTestData.PER_ATT_PERIODS.save(kept);
        PeriodTestData.savePerAttPeriod(file, 1L, period, 2, "1");

        PeriodTaskDetail detail = generate(file);

        assertEquals(WTCTaskDetailStatus.SUCCESS, detail.getTaskDetailState());
        // Three periods are handled and two succeed. The expected list below shows OLD1 kept as it
        // was, OLD2 set to status 0, and new rows PAP-1 and PAP-2 for 2031H1 and 2031H2.
        assertEquals(3, detail.getPerAttPeriodTotal());
        assertEquals(2, detail.getPerAttPeriodSuccess());
        assertEquals(Arrays.asList("2030-07-01..2030-12-31 OLD1 1 first", "2031-01-01..2031-06-30 OLD2 0",
                "2031-01-01..2031-06-30 PAP-1 1", "2031-07-01..2031-12-31 PAP-2 1"), periods(file));
        // A PerPeriodEntity with nothing set must be rejected when a lock key is asked for.
        assertThrows(IllegalArgumentException.class, () -> PerAttPeriodGenService.getInstance().getLockUniqueKey(new PerPeriodEntity()));
    }

    @Test
    void aPeriodHoldingTheLockDateFailsWithItsName() {
        PeriodTestData.saveCodeRule();
        long file = PeriodTestData.saveFile(EMPLOYEE, date(2030, 7, 1), period.getLong("id"));
        PeriodTestData.saveVersion(file, date(2030, 7, 1), date(2031, 3, 31), "1");
        DynamicObject stateInfo = new HRBaseServiceHelper("wtp_attstateinfo").loadDynamicObject(new QFilter("fileboid", "=", file));
        stateInfo.set("lockto", date(2031, 2, 1));
        new HRBaseServiceHelper("wtp_attstateinfo").save(stateInfo);

        PeriodTaskDetail detail = generate(file);

        assertEquals(WTCTaskDetailStatus.FAIL, detail.getTaskDetailState());
        assertEquals("期间2031H1已锁定。", detail.getExInfo());
        assertTrue(periods(file).isEmpty());
    }

    @Test
    void failsWithoutStateInfoOrCodeRule() {
        long file = PeriodTestData.saveFile(EMPLOYEE, date(2030, 7, 1), period.getLong("id"));
        PeriodTestData.saveVersion(file, date(2030, 7, 1), WTCHisServiceHelper.getMaxEndDate(), "1");

        assertEquals("请配置正确的编码规则。", generate(file).getExInfo());
        new HRBaseServiceHelper("wtp_attstateinfo").deleteByFilter(null);
        assertEquals("核算信息不完整。", generate(file).getExInfo());
        assertTrue(periods(file).isEmpty());
    }

    @Test
    void aFileHeldByAnotherTaskFailsWithThatTasksMessage() {
        PerPeriodGenPreEntity preEntity = new PerPeriodGenPreEntity();
        preEntity.getExistsAttFileMap().put(1L, "PER_ATT_PERIOD_SYN");
        PeriodTaskDetail detail = new PeriodTaskDetail(1L, EMPLOYEE);

        PerAttPeriodGenService.getInstance().taskSynPerAttPeriod(new PeriodSubTaskDataEntity(1L, 2L,
                Collections.singletonList(detail), new ArrayList<>(), new WTCCalSubTaskEntity(), preEntity), detail);

        assertEquals(WTCTaskDetailStatus.FAIL, detail.getTaskDetailState());
        assertEquals("人员考勤期间正在生成中，请稍后再试。", detail.getExInfo());
    }

    @Test
    void aVersionChangeInsideAPeriodCutsItOrAssignsItToOneVersion() {
        PeriodTestData.saveCodeRule();
        long file = PeriodTestData.saveFile(EMPLOYEE, date(2030, 7, 1), period.getLong("id"));
        long first = PeriodTestData.saveVersion(file, date(2030, 7, 1), date(2030, 9, 30), "-1");
        long second = PeriodTestData.saveVersion(file, date(2030, 10, 1), WTCHisServiceHelper.getMaxEndDate(), "1");

        generate(file);
        assertEquals(second, firstPeriodVersion(file));

        System.setProperty("kd.wtc.wtp.perattperiod.belongtype", "2");
        // Person periods are deleted between runs so each run generates anew against the same file
        // and versions.
        PeriodTestData.PER_ATT_PERIODS.deleteByFilter(null);
        assertEquals("人员考勤档案版本已删除。", generate(file).getExInfo());
        assertEquals(first, firstPeriodVersion(file));

        System.setProperty("kd.wtc.wtp.perattperiod.cut", "1");
        PeriodTestData.PER_ATT_PERIODS.deleteByFilter(null);
        generate(file);
        // The code-rule numbers are not reset by these deletes, so the cut pair takes the numbers
        // after those already issued in this test. The first of the pair carries the
        // first-not-stored flag.
        assertEquals(Arrays.asList("2030-07-01..2030-09-30 PAP-7 1 first", "2030-10-01..2030-12-31 PAP-8 1"),
                periods(file).subList(0, 2));
    }

    @Test
    void storageFlagsMarkTheFirstPeriodNotStoredAndTheOneBefore() {
        List<PerPeriodEntity> periods = Arrays.asList(perPeriod(2030, 1), perPeriod(2030, 2), perPeriod(2030, 3));
        AttStateInfoBO stateInfo = new AttStateInfoBO();
        stateInfo.setStorageTo(date(2030, 2, 10));
        stateInfo.setAllowReaccountTime(date(2030, 1, 1));

        PerAttPeriodGenService.getInstance().handleStorageData(periods, stateInfo);

        assertTrue(periods.get(0).isLastStorage());
        assertTrue(periods.get(1).isFirstNotStorage());
        assertFalse(periods.get(2).isFirstNotStorage() || periods.get(2).isLastStorage());
    }

    private static PerPeriodEntity perPeriod(int year, int month) {
        PerPeriodEntity perPeriod = new PerPeriodEntity();
        perPeriod.setPerAttBeginDate(date(year, month, 1));
        // Ending on the 28th keeps every month valid, February included.
        perPeriod.setPerAttEndDate(date(year, month, 28));
        return perPeriod;
    }

    /**
     * Passes one file with both flags false and takes the first detail, since only one file is
     * processed.
     */
    private static PeriodTaskDetail generate(long file) {
        return PerAttPeriodDataService.getInstance()
                .processAndSavePerAttPeriodData(Collections.singletonMap(file, EMPLOYEE), false, false).get(0);
    }

    private static long firstPeriodVersion(long file) {
        // Sorts by begin date and returns the filevid of the earliest period. Indexing [0] throws
        // ArrayIndexOutOfBoundsException when the file has no periods.
        return PeriodTestData.PER_ATT_PERIODS.queryOriginalArray("filevid",
                new QFilter[]{new QFilter("fileboid", "=", file)}, "begindate")[0].getLong("filevid");
    }

    /**
     * The file's periods in date order: "begin..end number status", and "first" for the first
     * period not stored.
     */
    private static List<String> periods(long file) {
        List<String> periods = new ArrayList<>();
        // Ordering by number after begin date gives a fixed order to periods that share a start,
        // such as OLD2 and PAP-1 on 1 Jan 2031.
        for (DynamicObject row : PeriodTestData.PER_ATT_PERIODS.queryOriginalArray(
                "number,begindate,enddate,businessstatus,firstnotstorage",
                new QFilter[]{new QFilter("fileboid", "=", file)}, "begindate, number")) {
            // %tF prints yyyy-MM-dd, so a row reads, for example, "2031-01-01..2031-06-30 PAP-1
            // 1".
            periods.add(String.format("%tF..%tF %s %s%s", row.getDate("begindate"), row.getDate("enddate"),
                    row.getString("number"), row.getString("businessstatus"), row.getBoolean("firstnotstorage") ? " first" : ""));
        }
        return periods;
    }
}
