/*
 * Tests the schedule check service that validates attendance-file schedule rows: shift overlaps
 * across work schedules, date order, frozen and locked ranges, periods already set, plan validity
 * and period coverage. Each test starts from a clean store holding one file. The row helper builds
 * unsaved rows on a schedule page that point back to that file. The checks return either a
 * finished message string or a map of messages keyed by row id, and the tests compare them with
 * exact text.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.validator;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attfile.validator.AttFileModifyValidatorService;
import kd.wtc.wtp.business.validator.step.file.AttFileSchStorageLockToValidateStep;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

class AttFileScheduleCheckServiceTest {

    private final AttFileScheduleCheckService checks = AttFileScheduleCheckService.getInstance();
    /**
     * Id of the file created in setup; every row built by row() refers to it.
     */
    private long boId;

    @BeforeEach
    void seedFile() {
        MemoryStore.clear();
        boId = file(employee(100L), 1L, date(2024, 1, 1), 1L);
    }

    @Test
    void aWorkScheduleRowWhoseNightShiftRunsIntoTheNextIsRefusedAndItsDatesAreChecked() {
        // Shift times are minutes from midnight: 22*60 to 30*60 runs from 22:00 to 06:00 the next
        // day, while the day shift covers 05:00 to 13:00.
        long night = save("wtbd_shift", "startminute", 22 * 60, "endminute", 30 * 60);
        long day = save("wtbd_shift", "startminute", 5 * 60, "endminute", 13 * 60);
        // The stored row puts the file on schedule 10, which has the night shift on 2024-02-14.
        save("wtp_attfilews", "attfileid", boId, "ws", 10L, "startdate", date(2024, 1, 1), "enddate", MAX);
        save("wtbd_workscheduleentryq", "fid", 10L, "workdate", date(2024, 2, 14), "shift", night);
        save("wtbd_workscheduleentryq", "fid", 12L, "workdate", date(2024, 2, 15), "shift", day);
        // The edited row switches to schedule 12 from 2024-02-15, whose 05:00 start falls before
        // the night shift ends at 06:00, so the overlap tip names 2024-02-14 and 2024-02-15.
        DynamicObject row = row("wtp_attfilews", date(2024, 2, 15), MAX);
        row.set("ws", 12L);

        Map<String, Boolean> overlaps = checks.checkShiftOverlap("wtp_attfilews", Collections.singletonList(row),
                Collections.singletonList(FILES.loadSingle(boId)));

        assertEquals(AttFileKDString.getShiftPeriodOverlapTips("2024-02-14", "2024-02-15"), checks.checkShiftOverLapEntity(overlaps, row));
        // A start of 2024-03-01 after an end of 2024-02-01 is rejected.
        assertEquals("开始日期应早于等于结束日期。", checks.checkBeginDateAndEndDate(row("wtp_attfilews", date(2024, 3, 1), date(2024, 2, 1)), "wtp_attfilews"));
        // The file is frozen from 2024-02-01 to 2024-02-29, and the row starting 2024-02-15 falls
        // inside that range.
        AttStateInfoBO state = new AttStateInfoBO();
        state.setFileBoid(boId);
        state.setFrozenStartDate(date(2024, 2, 1));
        state.setFronzenEnDate(date(2024, 2, 29));
        assertEquals("已冻结的日期范围内不允许编辑档案信息，已冻结范围：2024-02-01至2024-02-29。",
                checks.checkFrozeDate(Collections.singletonMap(boId, state), row, "wtp_attfilews"));
        // A row for the same file already in the map makes the period page report that a period is
        // already set.
        assertEquals("该人员已存在考勤周期。", AttFileScheduleCheckService.checkHaveBeenSet(Collections.singletonMap(boId,
                Collections.singletonList(row)), row, "wtp_attfileperiod", new HashMap<>()));
        // The period's only entry starts 2024-03-01 while the row starts 2024-02-01, so the
        // message names the uncovered span 2024-02-01 to 2024-02-29, which ends the day before the
        // entry.
        DynamicObject period = new HRBaseServiceHelper("wtp_attperiod").generateEmptyDynamicObject();
        DynamicObject entry = period.getDynamicObjectCollection("attperiodentry").addNew();
        entry.set("begindate", date(2024, 3, 1));
        entry.set("enddate", date(2024, 3, 31));
        DynamicObject periodRow = row("wtp_attfileperiod", date(2024, 2, 1), MAX);
        periodRow.set("period", 5L);
        assertEquals("您选择的考勤周期最早开始日期为2024-03-01。本次输入的开始日期早于2024-03-01，将导致2024-02-01至2024-02-29期间无法生成考勤结果。请先维护考勤周期。",
                checks.checkPeriod(Collections.singletonMap(5L, period), periodRow, "wtp_attfileperiod"));
    }

    @Test
    void plansMustCoverTheirRowsAndLockedRowsCannotMove() {
        // Plan 20 is current and takes effect from 2024-03-01; plan 21 is never saved.
        save("wtp_attplan", "id", 20L, "name", "Rule", "firstbsed", date(2024, 3, 1), "datastatus", "1", "iscurrentversion", true);
        DynamicObject covered = row("wtp_attfileatt", date(2024, 1, 1), date(2024, 4, 30));
        covered.set("att", 20L);
        DynamicObject missing = row("wtp_attfileatt", date(2024, 1, 1), MAX);
        missing.set("att", 21L);
        // covered starts on 2024-01-01, so its first two months, 2024-01-01 to 2024-02-29, lie
        // before plan 20 starts. missing refers to the unsaved plan 21 and gets the not-found
        // message. The results are keyed by row id.
        Map<Long, List<String>> plans = checks.validatePlan("2", Arrays.asList(covered, missing));
        assertEquals(Collections.singletonList("2024-01-01至2024-02-29不在方案Rule的有效期内。"), plans.get(covered.getLong("id")));
        assertEquals(Collections.singletonList("方案考勤规则方案不存在或已失效。"), plans.get(missing.getLong("id")));

        // Registers the lock-to step through the validator helper so that the modify validator
        // below runs it.
        validator(2077717913682324488L, null, AttFileSchStorageLockToValidateStep.class.getName());
        AttStateInfoBO state = new AttStateInfoBO();
        state.setFileBoid(boId);
        // The lock-to date 2024-03-31 is later than covered's start of 2024-01-01, so the step
        // rejects the row and quotes the lock date.
        state.setLockTo(date(2024, 3, 31));
        Map<String, Object> param = new HashMap<>();
        param.put("attStateInfoBOMap", Collections.singletonMap(boId, state));
        param.put("scheduleDyMap", Collections.emptyMap());
        param.put("pageNumber", "wtp_attfileatt");
        assertEquals(Collections.singleton("开始日期只能晚于所选人员的已锁定至2024-03-31。"), new AttFileModifyValidatorService()
                .validate(Collections.singletonList(covered), param).getErrTipsMap().get(0));
    }

    @Test
    void aPeriodWithoutEntriesIsReportedBesideOneWithEntries() {
        // boId's period has an entry covering all of 2024, while the other file's period, Empty,
        // has no entries, so only the other file's range 2024-01-01 to 2024-06-30 starts the
        // message.
        long other = file(employee(101L), 1L, date(2024, 1, 1), 1L);
        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject month = periods.generateEmptyDynamicObject();
        DynamicObject entry = month.getDynamicObjectCollection("attperiodentry").addNew();
        entry.set("begindate", date(2024, 1, 1));
        entry.set("enddate", date(2024, 12, 31));
        long monthId = periods.save(month).getLong("id");
        save("wtp_attfileperiod", "attfileid", boId, "period", monthId, "startdate", date(2024, 1, 1), "enddate", MAX);
        save("wtp_attfileperiod", "attfileid", other, "period", save("wtp_attperiod", "name", "Empty"),
                "startdate", date(2024, 1, 1), "enddate", date(2024, 6, 30));

        assertTrue(checks.attPeriodSerialCheck(new HashSet<>(Arrays.asList(boId, other)))
                .startsWith("考勤档案在2024-01-01至2024-06-30日期范围内，考勤周期"));
    }

    /**
     * Builds an unsaved row on the given page with a fresh store id, linked to the setup file
     * object. Callers set the page-specific fields such as ws, att or period.
     */
    private DynamicObject row(String page, Date start, Date end) {
        DynamicObject row = new HRBaseServiceHelper(page).generateEmptyDynamicObject();
        row.set("id", MemoryStore.nextId());
        row.set("attfileid", FILES.loadSingle(boId));
        row.set("startdate", start);
        row.set("enddate", end);
        return row;
    }
}
