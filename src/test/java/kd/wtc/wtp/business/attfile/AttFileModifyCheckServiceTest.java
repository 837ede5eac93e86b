/*
 * Tests AttFileModifyCheckService.checkModifyFile, which takes changed file versions and returns
 * the messages raised for each version index. Every change() call saves a fresh on-job file in org
 * 1 from 2024-01-01 and edits its first version. So each change belongs to its own file, and edits
 * made for one change do not touch another. The seed adds admin org 50 from 2020 and a relation
 * starting 2023-01-01, which changes use unless a test replaces them. attendingEmployee adds the
 * primary assignment record. Employee 200 lacks it and gets the primary-assignment tip.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.attfile.dto.CheckModifyAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

class AttFileModifyCheckServiceTest {

    /**
     * Default relation for change(). It starts 2023-01-01, before every change date used here, so
     * it bounds nothing unless replaced.
     */
    private long relation;

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        tags();
        save("haos_adminorghr", "boid", 50L, "bsed", date(2020, 1, 1), "bsled", MAX);
        relation = save("hrpi_empposorgrel", "startdate", date(2023, 1, 1));
    }

    @Test
    void aChangeInsideTheFileAndItsAssignmentPasses() {
        DynamicObject change = change(attendingEmployee(100L), date(2024, 3, 1), MAX);

        // For this check a passing version still has an entry, an empty set, at its index.
        assertTrue(check(change).get(0).isEmpty());
    }

    @Test
    void eachRuleRefusesTheChangeWithItsMessage() {
        long employee = attendingEmployee(100L);
        DynamicObject deleted = change(employee, date(2024, 3, 1), MAX);
        // Points the version at a relation saved as deleted, which yields the not-effective
        // message.
        deleted.set("empposorgrel", save("hrpi_empposorgrel", "startdate", date(2023, 1, 1), "isdeleted", true));
        DynamicObject frozen = change(employee, date(2024, 3, 10), MAX);
        // Frozen range 2024-03-01 to 2024-03-31 on this version's own file. Its start of
        // 2024-03-10 falls inside it.
        save("wtp_attstateinfo", "fileboid", frozen.getLong("boid"), "frozenstartdate", date(2024, 3, 1),
                "frozenenddate", date(2024, 3, 31));
        save("wtte_attrecordparam", "org", RequestContext.get().getOrgId(), "attefile", true);

        // Row 0 ends 2024-02-01, before its start of 2024-03-01. Row 1 starts 2023-06-01, before
        // the file start of 2024-01-01; contains() is used because that row may raise further
        // messages. Row 2's employee has no assignment record.
        Map<Integer, Set<String>> result = check(change(employee, date(2024, 3, 1), date(2024, 2, 1)),
                change(employee, date(2023, 6, 1), MAX), change(employee(200L), date(2024, 3, 1), MAX), deleted, frozen);

        assertEquals(Collections.singleton("失效日期不允许早于生效日期。"), result.get(0));
        assertTrue(result.get(1).contains("生效日期不能早于档案开始日期2024-01-01。"));
        assertEquals(Collections.singleton(AttFileKDString.unPrimaryAssignmentTip("2024-03-01")), result.get(2));
        assertEquals(Collections.singleton(AttFileKDString.empPosOrgRelNotEffect()), result.get(3));
        assertEquals(Collections.singleton("已冻结的日期范围内不允许编辑档案相关信息，已冻结范围：2024-03-01至2024-03-31。"),
                result.get(4));
    }

    @Test
    void theFileRangeRelationStartOrgStopVersionsAndVisibleVersionsBoundTheChange() {
        long employee = attendingEmployee(100L);
        DynamicObject pastEnd = change(employee, date(2024, 5, 1), MAX);
        // The file ends 2024-04-30 while the version runs from 2024-05-01 to MAX. Both dates pass
        // the end, so two messages appear.
        pastEnd.set("enddate", date(2024, 4, 30));
        DynamicObject beforeRelation = change(employee, date(2024, 3, 1), MAX);
        // Relation starting 2024-05-01, later than the version start of 2024-03-01.
        beforeRelation.set("empposorgrel", save("hrpi_empposorgrel", "startdate", date(2024, 5, 1)));
        DynamicObject intoStop = change(employee, date(2024, 3, 1), MAX);
        // The first version now ends 2024-05-31. A copy is then saved with id 0, from 2024-06-01
        // to MAX, with the leave tag. The change to 2024-03-01 to MAX runs into that stop period.
        endFirstVersion(intoStop.getLong("boid"));
        DynamicObject stopVersion = versions(intoStop.getLong("boid"))[0];
        stopVersion.set("id", 0L);
        stopVersion.set("bsed", date(2024, 6, 1));
        stopVersion.set("bsled", MAX);
        stopVersion.set("atttag", PreDataAttend.PD_LEAVE);
        FILES.save(stopVersion);
        DynamicObject stopAtStart = change(employee, date(2024, 1, 1), MAX);
        // The leave tag starts on the file start 2024-01-01 itself.
        stopAtStart.set("atttag", PreDataAttend.PD_LEAVE);
        // Org 52 only begins 2025-01-01, after the change's start of 2024-03-01.
        save("haos_adminorghr", "boid", 52L, "bsed", date(2025, 1, 1), "bsled", MAX);
        DynamicObject earlyOrg = change(employee, date(2024, 3, 1), MAX);
        earlyOrg.set("affiliateadminorg", 52L);
        DynamicObject unseen = change(employee, date(2024, 3, 1), MAX);
        // This first version ends 2024-05-31 and nothing follows it. The versions therefore do not
        // cover the change's range up to 2999-12-31, and the version date range message is raised.
        endFirstVersion(unseen.getLong("boid"));

        Map<Integer, Set<String>> result = check(pastEnd, beforeRelation, intoStop, stopAtStart, earlyOrg, unseen);

        assertEquals(new HashSet<>(Arrays.asList("生效日期应早于或等于档案结束日期2024-04-30。", "失效日期应早于或等于档案结束日期2024-04-30。")),
                result.get(0));
        assertEquals(Collections.singleton("生效日期不能早于所在行政组织的任职开始日期2024-05-01"), result.get(1));
        assertEquals(Collections.singleton("员工在2024-06-01至2999-12-31档案已停止考勤，保存失败。"), result.get(2));
        assertEquals(Collections.singleton(AttFileKDString.stopStartDateTip("2024-01-01")), result.get(3));
        assertEquals(Collections.singleton(AttFileKDString.getAttFileAndOrgBsedDateTips("2024-03-01", "2025-01-01")), result.get(4));
        assertEquals(Collections.singleton(AttFileKDString.getNonAttFileVersionDateRangeAuth(new Object[]{"2024-03-01", "2999-12-31"})),
                result.get(5));
    }

    /**
     * Shortens the file's first version to end 2024-05-31 and saves it.
     */
    private static void endFirstVersion(long boId) {
        DynamicObject first = versions(boId)[0];
        first.set("bsled", date(2024, 5, 31));
        FILES.save(first);
    }

    /**
     * Passes the changes in order with an empty second map, so index i in the result refers to
     * changes[i].
     */
    private Map<Integer, Set<String>> check(DynamicObject... changes) {
        return AttFileModifyCheckService.getInstance().checkModifyFile(
                CheckModifyAttFileParam.of(Arrays.asList(changes), Collections.emptyMap()));
    }

    /**
     * Gives the employee a primary assignment record from 2020-01-01 to MAX with the admin-org
     * class and status "1". The check needs this record, which row 2 of the second test lacks.
     */
    private long attendingEmployee(long globalPerson) {
        long employee = employee(globalPerson);
        save("hrpi_assignmentmag", "employee", employee, "startdate", date(2020, 1, 1), "enddate", MAX,
                "isprimary", true, "otclassify", PreDataOtClassify.OTCLASSIFY_ADMINORG, "assignmentstatus", "1");
        return employee;
    }

    /**
     * A new version of a new file of the employee, from bsed to bsled.
     */
    private DynamicObject change(long employee, Date bsed, Date bsled) {
        DynamicObject version = versions(file(employee, 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB))[0];
        version.set("bsed", bsed);
        version.set("bsled", bsled);
        // The default relation and admin org 50 both start before 2024-01-01, so neither bounds
        // the dates unless a test overrides it.
        version.set("empposorgrel", relation);
        version.set("affiliateadminorg", 50L);
        return version;
    }
}
