/*
 * Checks which rows AttFileCheckService.checkAddAttFile accepts when new attendance files are
 * added, using an in-memory store. Each test seeds people, files, an admin org and one employment
 * relation. It then builds candidate rows and reads back a map from row index to the set of
 * messages raised for that row. A row with no entry passed. "showNewConfirm" marks a row whose
 * person already has a file under another org. seed() must run before row(), because every row
 * takes the first key of relations.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.attfile.dto.CheckAddAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileSaveDto;

class AttFileCheckServiceAddTest {

    /**
     * Filled by seed() from the single seeded relation. The same map goes to every check, and
     * row() puts its first key on each row.
     */
    private final Map<Long, FileSaveDto> relations = new HashMap<>();
    /**
     * Employee who already has an on-job file in org 1 from 2024-01-01. Rows for this person
     * trigger the same-org and earlier-start rules, or the confirm flag when the row is for
     * another org.
     */
    private long known;

    @BeforeEach
    void seed() {
        // Clearing first keeps each test free of records saved by an earlier test.
        MemoryStore.clear();
        tags();
        // Admin org 50 runs from 2020-01-01 to MAX. row() points every row at it, so a row passes
        // the org-date rule unless the test replaces the org.
        save("haos_adminorghr", "boid", 50L, "bsed", date(2020, 1, 1), "bsled", MAX);
        known = employee(100L);
        file(known, 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        // This relation starts 2024-03-01. A row starting 2024-02-01 is refused because it falls
        // before it.
        long relation = save("hrpi_empposorgrel", "startdate", date(2024, 3, 1));
        relations.putAll(AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(Collections.singletonList(relation)));
    }

    @Test
    void aNewPersonPassesAndAPersonWithAFileElsewhereIsAskedToConfirm() {
        Map<Integer, Set<String>> result = check(false, row(employee(200L), 2L, date(2024, 6, 1)),
                row(known, 2L, date(2024, 6, 1)));

        // Row 0 is a person with no file, so index 0 is absent. Row 1 is the known person in org 2
        // while their file is in org 1, so it only asks for confirmation.
        assertFalse(result.containsKey(0));
        assertEquals(Collections.singleton("showNewConfirm"), result.get(1));
    }

    @Test
    void eachRuleRefusesTheRowWithItsMessage() {
        // Gives employee 300 a file in org 1 tagged as leave and ending 2023-12-31. A new row for
        // this person must start after that end.
        DynamicObject stopped = FILES.loadSingle(file(employee(300L), 1L, date(2023, 1, 1), PreDataAttend.PD_LEAVE));
        stopped.set("enddate", date(2023, 12, 31));
        FILES.save(stopped);
        DynamicObject noOrg = row(employee(400L), 2L, date(2024, 6, 1));
        // Org 51 is never saved, so this row has no admin org record.
        noOrg.set("affiliateadminorg", 51L);
        // Org 52 only starts 2025-01-01, later than the row start of 2024-06-01.
        save("haos_adminorghr", "boid", 52L, "bsed", date(2025, 1, 1), "bsled", MAX);
        DynamicObject earlyOrg = row(employee(410L), 2L, date(2024, 6, 1));
        earlyOrg.set("affiliateadminorg", 52L);
        DynamicObject withoutRelation = row(employee(500L), 2L, date(2024, 6, 1));
        // Relation 9 is never saved.
        withoutRelation.set("empposorgrel", 9L);
        long departed = employee(700L);
        // Employee 700's employment ends 2024-03-31, before the row's start of 2024-06-01.
        save("hrpi_empentrel", "employee", departed, "entrydate", date(2020, 1, 1), "departdate", date(2024, 3, 31));
        DynamicObject secondary = row(employee(800L), 2L, date(2024, 6, 1));
        // Assignment 99 is not a primary assignment of employee 800.
        secondary.set("assignment", 99L);
        DynamicObject stopTag = row(employee(900L), 2L, date(2024, 6, 1));
        stopTag.set("atttag", PreDataAttend.PD_LEAVE);
        // Frozen range from 2024-01-01 to 2024-12-31 on the stopped person's file. Row 11 starts
        // inside it.
        save("wtp_attstateinfo", "fileboid", FILES.loadSingle(stopped.getLong("boid")).getLong("boid"),
                "frozenstartdate", date(2024, 1, 1), "frozenenddate", date(2024, 12, 31));
        save("wtte_attrecordparam", "org", RequestContext.get().getOrgId(), "attefile", true);

        // All rows go through one call, and each index below matches the rule its row was built to
        // break. For example, row 2 starts exactly on the stopped file's end date, 2023-12-31. Row
        // 10 starts 2023-06-01, before the known person's file start of 2024-01-01.
        Map<Integer, Set<String>> result = check(true, row(0L, 2L, date(2024, 6, 1)), row(known, 1L, date(2024, 6, 1)),
                row(stopped.getLong("employee"), 2L, date(2023, 12, 31)), noOrg, withoutRelation,
                row(employee(600L), 2L, date(2024, 2, 1)), earlyOrg, row(departed, 2L, date(2024, 6, 1)), secondary,
                stopTag, row(known, 2L, date(2023, 6, 1)), row(stopped.getLong("employee"), 2L, date(2024, 6, 1)));

        assertEquals(set(AttFileKDString.getEmployeeNullTips()), result.get(0));
        assertEquals(set("该考勤管理组织已存在此人员考勤档案。"), result.get(1));
        assertEquals(set("档案开始日期只能晚于2023-12-31。"), result.get(2));
        assertEquals(set(AttFileKDString.getAttFileAndOrgBsedDateNotExistTips()), result.get(3));
        assertEquals(set("任职经历信息不完整，请重新选择人员或任职经历。"), result.get(4));
        assertEquals(set("档案开始日期不能早于所在行政组织的任职开始日期2024-03-01。"), result.get(5));
        assertEquals(set(AttFileKDString.getAttFileAndOrgBsedDateTips("2024-06-01", "2025-01-01")), result.get(6));
        assertEquals(set("档案开始日期不允许晚于该人员的用工结束日期。"), result.get(7));
        assertEquals(set(AttFileKDString.unPrimaryAssignmentTip("2024-06-01")), result.get(8));
        assertEquals(set("无法新增已停止考勤的档案。"), result.get(9));
        assertEquals(set("档案开始日期只能晚于2024-01-01。"), result.get(10));
        // Row 11 is in org 2 while the person's file is in org 1, so the confirm flag is added
        // next to the frozen-range message.
        assertEquals(set("已冻结的日期范围内不允许编辑档案相关信息，已冻结范围：2024-01-01至2024-12-31。", "showNewConfirm"),
                result.get(11));
    }

    /**
     * Wraps relations, the rows in order and alertAll into one parameter, so result index i refers
     * to rows[i].
     */
    private Map<Integer, Set<String>> check(boolean alertAll, DynamicObject... rows) {
        return AttFileCheckService.getInstance().checkAddAttFile(CheckAddAttFileParam.of(relations, Arrays.asList(rows), alertAll));
    }

    /**
     * Builds an unsaved row in admin org 50 with the on-job tag. bsed equals the start date. If
     * relations is empty, next() throws NoSuchElementException, so seed() must have filled it.
     */
    private DynamicObject row(long employee, long org, Date start) {
        DynamicObject row = FILES.generateEmptyDynamicObject();
        row.set("employee", employee);
        row.set("org", org);
        row.set("affiliateadminorg", 50L);
        row.set("atttag", PreDataAttend.PD_ON_JOB);
        row.set("startdate", start);
        row.set("bsed", start);
        row.set("empposorgrel", relations.keySet().iterator().next());
        return row;
    }

    /**
     * Compares messages as a set, so their order does not matter.
     */
    private static Set<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }
}
