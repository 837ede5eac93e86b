/*
 * Builds the stored records that the period tests share, each through an HRBaseServiceHelper on
 * one entity. These are a period bill of half-year entries, a code rule for person periods, an
 * attendance file with its state info and period schedule, extra file versions, and person periods
 * bound to one bill entry. Tests call savePeriod first. They then call saveFile with the bill's
 * id, and saveVersion and savePerAttPeriod with the boid that saveFile returns. date builds the
 * plain calendar days that every call takes.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

/**
 * Saves the data of attendance periods and files that the period tests share.
 */
public final class PeriodTestData {

    /**
     * Kept as one shared helper so tests can seed person periods here and query the same entity
     * back when they check results.
     */
    public static final HRBaseServiceHelper PER_ATT_PERIODS = new HRBaseServiceHelper("wtp_perattperiod");

    private PeriodTestData() {
    }

    /**
     * month is 1-based because Calendar.set takes a 0-based month. clear() drops the current time,
     * so date(2030, 7, 1) is midnight on 1 July 2030 in the default time zone, and equal arguments
     * always give equal Dates.
     */
    public static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * A period bill with half-year entries "yyyyH1" and "yyyyH2" over the years, not yet quoted.
     */
    public static DynamicObject savePeriod(int fromYear, int toYear) {
        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject period = periods.generateEmptyDynamicObject();
        // Each year adds H1 before H2, so savePeriod(2030, 2031) yields entries 0 to 3: 2030H1,
        // 2030H2, 2031H1 and 2031H2. If fromYear is greater than toYear, the bill has no entries.
        for (int year = fromYear; year <= toYear; year++) {
            addEntry(period, year + "H1", date(year, 1, 1), date(year, 6, 30));
            addEntry(period, year + "H2", date(year, 7, 1), date(year, 12, 31));
        }
        return periods.save(period);
    }

    private static void addEntry(DynamicObject period, String name, Date begin, Date end) {
        DynamicObject entry = period.getDynamicObjectCollection("attperiodentry").addNew();
        entry.set("periodcode", name);
        entry.set("periodname", name);
        entry.set("begindate", begin);
        entry.set("enddate", end);
        entry.set("quotestatus", "0");
    }

    /**
     * The prefix is what the generation tests see on new person periods, such as PAP-1 and PAP-2.
     */
    public static void saveCodeRule() {
        DynamicObject rule = new HRBaseServiceHelper("bos_coderule").generateEmptyDynamicObject();
        rule.set("bizobject", "wtp_perattperiod");
        rule.set("prefix", "PAP-");
        new HRBaseServiceHelper("bos_coderule").save(rule);
    }

    /**
     * A current file of the employee from start on, with its state and a period schedule from
     * start on; returns its boid.
     */
    public static long saveFile(long employee, Date start, long periodId) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("iscurrentversion", Boolean.TRUE);
        file.set("employee", employee);
        file.set("startdate", start);
        file.set("enddate", WTCHisServiceHelper.getMaxEndDate());
        // The first save gives the file its id. It is then saved again with boid set to that id,
        // so the current version's boid equals its own id.
        files.save(file);
        file.set("boid", file.getLong("id"));
        files.save(file);
        DynamicObject stateInfo = new HRBaseServiceHelper("wtp_attstateinfo").generateEmptyDynamicObject();
        // The state info and the schedule are keyed by the file id, which the line above made
        // equal to the boid.
        stateInfo.set("fileboid", file.getLong("id"));
        stateInfo.set("allowreaccounttime", start);
        new HRBaseServiceHelper("wtp_attstateinfo").save(stateInfo);
        saveSchedule(file.getLong("id"), periodId, start, WTCHisServiceHelper.getMaxEndDate());
        return file.getLong("id");
    }

    /**
     * A version of the file valid from start to end; returns its id.
     */
    public static long saveVersion(long fileBoId, Date start, Date end, String dataStatus) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject version = files.generateEmptyDynamicObject();
        // Shares the current file's boid but is not the current version. bsed and bsled bound the
        // span this version covers.
        version.set("boid", fileBoId);
        version.set("iscurrentversion", Boolean.FALSE);
        version.set("datastatus", dataStatus);
        version.set("bsed", start);
        version.set("bsled", end);
        return files.save(version).getLong("id");
    }

    public static void saveSchedule(long fileBoId, long periodId, Date start, Date end) {
        HRBaseServiceHelper schedules = new HRBaseServiceHelper("wtp_attfileperiod");
        DynamicObject schedule = schedules.generateEmptyDynamicObject();
        schedule.set("attfileid", fileBoId);
        schedule.set("period", periodId);
        schedule.set("startdate", start);
        schedule.set("enddate", end);
        schedules.save(schedule);
    }

    /**
     * A person period of the file version on the period's entry at the index.
     */
    public static DynamicObject savePerAttPeriod(long fileBoId, long fileVid, DynamicObject period, int entryIndex,
                                                 String businessStatus) {
        // entryIndex is the 0-based position in the order savePeriod added entries; for a 2030 to
        // 2031 bill, index 1 is 2030H2.
        DynamicObject entry = period.getDynamicObjectCollection("attperiodentry").get(entryIndex);
        DynamicObject perAttPeriod = PER_ATT_PERIODS.generateEmptyDynamicObject();
        // The OLD prefix sets seeded rows apart from generated ones, which get the code-rule
        // prefix.
        perAttPeriod.set("number", "OLD" + entryIndex);
        perAttPeriod.set("fileboid", fileBoId);
        perAttPeriod.set("filevid", fileVid);
        perAttPeriod.set("period", period.getLong("id"));
        perAttPeriod.set("attperiodentry", entry.getLong("id"));
        perAttPeriod.set("begindate", entry.getDate("begindate"));
        perAttPeriod.set("enddate", entry.getDate("enddate"));
        perAttPeriod.set("businessstatus", businessStatus);
        return PER_ATT_PERIODS.save(perAttPeriod);
    }
}
