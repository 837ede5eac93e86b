// The host's part, and no more: it seeds a small data set through the stand-in store's own save
// calls, runs the host entry points as the host would, and prints what each changed.
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.newcoordination.WtcEmployeeCoordBizService;
import kd.wtc.wtp.business.newcoordination.WtcEmployeeCoordEventServicePlugin;
import kd.wtc.wtp.business.newcoordination.WtcEmployeeCoordService;
import kd.wtc.wtp.business.newcoordination.WtcEmployeeCoordTask;
import kd.wtc.wtp.business.task.PerAttPeriodRegularCleanTask;
import kd.wtc.wtp.business.task.PersonAttPeriodAllSyncTask;
import kd.wtc.wtp.business.task.upgrade.QTGenConfigEntityUpgrade;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

public class HostExample {

    public static void main(String[] args) {
        runQTGenConfigUpgrade();
        seedFilesAndPeriods();
        runPersonAttPeriodAllSync();
        runPerAttPeriodRegularClean();
        seedCoordination();
        runCoordinationEvent();
        runCoordinationTask();
    }

    /**
     * The upgrade service: rewrites the old filter text of the listed wtp_qtgenconfig entries.
     */
    private static void runQTGenConfigUpgrade() {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("wtp_qtgenconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("number", "QT-CONFIG-1");
        DynamicObject listed = config.getDynamicObjectCollection("entryentity").addNew();
        listed.set("id", 1666857589259995136L);
        listed.set("conditionfilter", "[{\"param\":\"workage\",\"value\":\"3\"},{\"param\":\"age\",\"value\":\"40\"}]");
        DynamicObject other = config.getDynamicObjectCollection("entryentity").addNew();
        other.set("conditionfilter", "[{\"param\":\"companyage\",\"value\":\"1\"}]");
        configs.save(config);

        print("before upgrade", configs);
        boolean success = new QTGenConfigEntityUpgrade().execute();
        System.out.println("QTGenConfigEntityUpgrade success: " + success);
        print("after upgrade", configs);
    }

    private static void print(String title, HRBaseServiceHelper configs) {
        System.out.println("wtp_qtgenconfig " + title + ":");
        for (DynamicObject row : configs.queryOriginalArray("number, entryentity.id, entryentity.conditionfilter", null)) {
            System.out.println("  " + row.getString("number") + " entry " + row.getLong("entryentity.id")
                    + ": " + row.getString("entryentity.conditionfilter"));
        }
    }

    private static final HRBaseServiceHelper PER_ATT_PERIODS = new HRBaseServiceHelper("wtp_perattperiod");
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * A half-yearly attendance period over this year and the next two, the code rule of person
     * periods, and two attendance files on it from July of this year: file A has only a period
     * left from an old file version, file B already has its periods through next year. Two retired
     * periods of file B, one of them named by an attendance confirmation push record.
     */
    private static void seedFilesAndPeriods() {
        save("bos_coderule", "bizobject", "wtp_perattperiod", "prefix", "PAP-");

        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject period = periods.generateEmptyDynamicObject();
        period.set("number", "HALFYEAR");
        for (int year = YEAR; year <= YEAR + 2; year++) {
            addPeriodEntry(period, year + "H1", date(year, 1, 1), date(year, 6, 30));
            addPeriodEntry(period, year + "H2", date(year, 7, 1), date(year, 12, 31));
        }
        periods.save(period);

        long fileA = seedFile("A", 2001L, period.getLong("id"));
        long fileB = seedFile("B", 2002L, period.getLong("id"));
        long versionB = fileVersion(fileB);
        savePerAttPeriod(fileA, 1L, period, 2, "1");
        savePerAttPeriod(fileB, versionB, period, 2, "1");
        savePerAttPeriod(fileB, versionB, period, 3, "1");
        savePerAttPeriod(fileB, versionB, period, 4, "0");
        DynamicObject referenced = savePerAttPeriod(fileB, versionB, period, 5, "0");
        save("wtam_attconpushrecord", "perattperiod", referenced.getLong("id"));
    }

    /**
     * The scheduled task: generates the person periods of the current files that have none on
     * the last day of next year (file A), and retires A's period that no longer matches.
     */
    private static void runPersonAttPeriodAllSync() {
        printPerAttPeriods("before PersonAttPeriodAllSyncTask");
        new PersonAttPeriodAllSyncTask().execute(RequestContext.get(), Collections.emptyMap());
        printPerAttPeriods("after PersonAttPeriodAllSyncTask");
    }

    /**
     * The scheduled task: deletes the retired person periods that nothing references.
     */
    private static void runPerAttPeriodRegularClean() {
        new PerAttPeriodRegularCleanTask().execute(RequestContext.get(), Collections.emptyMap());
        printPerAttPeriods("after PerAttPeriodRegularCleanTask");
    }

    private static final long HR_EVENT = 9001L;
    private static long employee;

    /**
     * The attendance coordination scene as the host configures it (its job, service, business and
     * coordination object, whose field group "g1" carries a file's period), the numbering of verify
     * bills and the attendance tags; an employee, Eve, with an assignment and a position relation
     * from July 1 under admin org 501, whose HR business unit is org 7; and the HR event of her
     * entry on that day, a change record that names the half-yearly period.
     */
    private static void seedCoordination() {
        save("sch_job", "number", "wtp_WtcEmployeeCoordTask_SKDJ_S", "taskclassname", WtcEmployeeCoordTask.class.getName());
        save("hrcs_coordscene", "number", "wtp_empcoordination", "service", WtcEmployeeCoordService.class.getName(),
                "bizservice", WtcEmployeeCoordBizService.class.getName(), "verifbill", "wtp_empcoordverifbill");
        HRBaseServiceHelper objects = new HRBaseServiceHelper("hrcs_coordbizobject");
        DynamicObject object = objects.generateEmptyDynamicObject();
        object.set("id", 2215967708082604032L);
        object.set("number", "wtp_attfilebase");
        object.set("scene", "wtp_empcoordination");
        DynamicObject group = object.getDynamicObjectCollection("fieldgroupentry").addNew();
        group.set("groupnumber", "wtp_attfileperiod");
        group.set("alias", "g1");
        group.getDynamicObjectCollection("fieldentry").addNew().set("fieldnumber", "period");
        objects.save(object);
        save("bos_coderule", "bizobject", "wtp_empcoordverifbill", "prefix", "VB-");
        save("wtbd_attendtag", "id", PreDataAttend.PD_ON_JOB, "attendstatus", "1");
        save("wtbd_attendtag", "id", PreDataAttend.PD_LEAVE, "attendstatus", "2");

        employee = save("hrpi_employee", "name", "Eve", "empnumber", "E-EVE");
        save("hrpi_employee", "id", employee, "boid", employee);
        long assignment = save("hrpi_assignment", "employee", employee, "orgtype", PreDataOtClassify.OTCLASSIFY_ADMINORG);
        save("hrcs_hrbu", "adminorg", 501L, "businesstype", PreDataBizType.PD_104010L, "hrbu", 7L);
        long relation = save("hrpi_empposorgrel", "employee", employee, "assignment", assignment, "adminorg", 501L,
                "isprimary", Boolean.TRUE, "startdate", date(YEAR, 7, 1), "enddate", WTCHisServiceHelper.getMaxEndDate());
        DynamicObject period = new HRBaseServiceHelper("wtp_attperiod").queryOne("id", new QFilter("number", "=", "HALFYEAR").toArray());
        save("hpfs_chgrecord", "event", HR_EVENT, "employee", employee, "assignment", assignment, "empposorgrel", relation,
                "effecttime", date(YEAR, 7, 1), "chgcategory", save("hpfs_chgcategory", "chgevent", CoordinationConst.ENTRY_EVENT),
                "isprimary", Boolean.TRUE, "period_g1", new HRBaseServiceHelper("wtp_attperiod").loadSingle(period.getLong("id")));
    }

    /**
     * The event plug-in: the HR event of Eve's entry starts the coordination job, whose verify
     * bill would add her attendance file and its period schedule: the file's save operation
     * reaches the project's add service, where the licence refuses it, and the bill keeps the
     * refusal; nothing is stored.
     */
    private static void runCoordinationEvent() {
        new WtcEmployeeCoordEventServicePlugin().handleEvent(new KDBizEvent(HR_EVENT));
        printCoordination("after WtcEmployeeCoordEventServicePlugin");
    }

    /**
     * The scheduled coordination task: it pulls Eve's termination on October 1, recorded since;
     * its verify bill finds no file of hers to stop, as the licence refused her entry.
     */
    private static void runCoordinationTask() {
        DynamicObject entry = new HRBaseServiceHelper("hpfs_chgrecord").queryOne("assignment,empposorgrel",
                new QFilter("employee", "=", employee).toArray());
        save("hpfs_chgrecord", "employee", employee, "assignment", entry.getLong("assignment"), "empposorgrel",
                entry.getLong("empposorgrel"), "effecttime", date(YEAR, 10, 1),
                "chgcategory", save("hpfs_chgcategory", "chgevent", CoordinationConst.TERMINATE_EVENT), "isprimary", Boolean.TRUE);
        new WtcEmployeeCoordTask().execute(RequestContext.get(), Collections.emptyMap());
        printCoordination("after WtcEmployeeCoordTask");
    }

    private static void printCoordination(String title) {
        System.out.println("wtp_empcoordverifbill " + title + ":");
        for (DynamicObject bill : new HRBaseServiceHelper("wtp_empcoordverifbill").queryOriginalArray(
                "billno, bsed_r51, dealway, dealresult, message", null, "billno")) {
            System.out.printf("  %s effective %tF: deal way %s, result %s %s%n", bill.getString("billno"),
                    bill.getDate("bsed_r51"), bill.getString("dealway"), bill.getString("dealresult"),
                    Objects.toString(bill.getString("message"), ""));
        }
        System.out.println("wtp_attfilebase versions of Eve " + title + ":");
        for (DynamicObject version : new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(
                "id, boid, org, atttag, bsed, bsled, sourcedata", new QFilter[]{new QFilter("employee", "=", employee),
                        new QFilter("iscurrentversion", "=", Boolean.FALSE)}, "bsed")) {
            System.out.printf("  %d of file %d org %d tag %d %tF..%tF from bill %s%n", version.getLong("id"),
                    version.getLong("boid"), version.getLong("org"), version.getLong("atttag"), version.getDate("bsed"),
                    version.getDate("bsled"), version.getString("sourcedata"));
        }
        System.out.println("wtp_attfileperiod of Eve " + title + ":");
        for (DynamicObject schedule : new HRBaseServiceHelper("wtp_attfileperiod").queryOriginalArray(
                "attfileid, period.number, startdate, enddate", new QFilter("attfileid.employee", "=", employee).toArray())) {
            System.out.printf("  file %d period %s %tF..%tF%n", schedule.getLong("attfileid"), schedule.getString("period.number"),
                    schedule.getDate("startdate"), schedule.getDate("enddate"));
        }
    }

    private static long save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.save(row).getLong("id");
    }

    private static void addPeriodEntry(DynamicObject period, String name, Date begin, Date end) {
        DynamicObject entry = period.getDynamicObjectCollection("attperiodentry").addNew();
        entry.set("periodcode", name);
        entry.set("periodname", name);
        entry.set("begindate", begin);
        entry.set("enddate", end);
        entry.set("quotestatus", "0");
    }

    /**
     * A current attendance file with one version and one period schedule from July 1 of this year
     * on, and its attendance state; returns its boid.
     */
    private static long seedFile(String number, long employee, long periodId) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("number", number);
        file.set("iscurrentversion", Boolean.TRUE);
        file.set("employee", employee);
        file.set("startdate", date(YEAR, 7, 1));
        file.set("enddate", WTCHisServiceHelper.getMaxEndDate());
        files.save(file);
        file.set("boid", file.getLong("id"));
        files.save(file);
        long version = save("wtp_attfilebase", "boid", file.getLong("id"), "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "bsed", date(YEAR, 7, 1), "bsled", WTCHisServiceHelper.getMaxEndDate());
        save("wtp_attfileperiod", "attfileid", file.getLong("id"), "attfilevid", version, "period", periodId,
                "startdate", date(YEAR, 7, 1), "enddate", WTCHisServiceHelper.getMaxEndDate());
        save("wtp_attstateinfo", "fileboid", file.getLong("id"), "allowreaccounttime", date(YEAR, 7, 1));
        return file.getLong("id");
    }

    private static long fileVersion(long fileBoId) {
        return new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id", new QFilter[]{
                new QFilter("boid", "=", fileBoId), new QFilter("iscurrentversion", "=", Boolean.FALSE)})[0].getLong("id");
    }

    /**
     * A person period of the file on the period entry at the index.
     */
    private static DynamicObject savePerAttPeriod(long fileBoId, long fileVersionId, DynamicObject period, int entryIndex,
                                                  String businessStatus) {
        DynamicObject entry = period.getDynamicObjectCollection("attperiodentry").get(entryIndex);
        DynamicObject perAttPeriod = PER_ATT_PERIODS.generateEmptyDynamicObject();
        perAttPeriod.set("number", "OLD-" + entry.getString("periodcode"));
        perAttPeriod.set("fileboid", fileBoId);
        perAttPeriod.set("filevid", fileVersionId);
        perAttPeriod.set("period", period.getLong("id"));
        perAttPeriod.set("attperiodentry", entry.getLong("id"));
        perAttPeriod.set("begindate", entry.getDate("begindate"));
        perAttPeriod.set("enddate", entry.getDate("enddate"));
        perAttPeriod.set("businessstatus", businessStatus);
        return PER_ATT_PERIODS.save(perAttPeriod);
    }

    private static void printPerAttPeriods(String title) {
        System.out.println("wtp_perattperiod " + title + ":");
        for (DynamicObject row : PER_ATT_PERIODS.queryOriginalArray(
                "id, number, fileboid, begindate, enddate, businessstatus", null, "fileboid, begindate")) {
            System.out.printf("  %d %s file %d %tF..%tF status %s%n", row.getLong("id"), row.getString("number"),
                    row.getLong("fileboid"), row.getDate("begindate"), row.getDate("enddate"),
                    row.getString("businessstatus"));
        }
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
