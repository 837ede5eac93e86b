/*
 * Tests how WtcEmployeeCoordBizService finds the stored data a verify bill changes and turns rule
 * field paths into query filters. Setup clears the store and builds one transfer bill on relation
 * 501 that takes effect on 2024-06-01. The tests then add files and periods and call
 * matchExistBizObject, matchExistBizObjectProp, matchFilesForField and revokeValidate. Matching
 * follows the bill's effective date: a row must be in force on that date, no file gives an empty
 * map, and two file versions in force on the date raise a KDBizException.
 */
package kd.wtc.wtp.business.newcoordination;

import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

class WtcEmployeeCoordBizServiceTest {

    /**
     * JUnit 5 creates a new test instance per method by default, so each test gets its own
     * service.
     */
    private final WtcEmployeeCoordBizService bizService = new WtcEmployeeCoordBizService();
    private DynamicObject relation;
    private DynamicObject bill;

    @BeforeEach
    void seedBill() {
        MemoryStore.clear();
        relation = CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1));
        bill = CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.TRANSFER_EVENT), date(2024, 6, 1));
    }

    @Test
    void theFileVersionAndSchedulesInForceOnTheChangeDateAreTheDataTheBillChanges() {
        long boId = file(relation.getLong("employee"), 7L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        // This period ends on 2024-05-31, the day before the bill's date, so it must not match.
        save("wtp_attfileperiod", "attfileid", boId, "startdate", date(2024, 1, 1), "enddate", date(2024, 5, 31));
        // current runs from 2024-06-01 to MAX and is the only period covering the change date.
        long current = save("wtp_attfileperiod", "attfileid", boId, "startdate", date(2024, 6, 1), "enddate", MAX);

        Map<String, List<DynamicObject>> matched = bizService.matchExistBizObject(bill,
                Arrays.asList("wtp_attfilebase", "wtp_attfileperiod"));

        // The matched wtp_attfilebase row is the file's first version.
        assertEquals(versions(boId)[0].getLong("id"), matched.get("wtp_attfilebase").get(0).getLong("id"));
        assertEquals(1, matched.get("wtp_attfileperiod").size());
        assertEquals(current, matched.get("wtp_attfileperiod").get(0).getLong("id"));
        // Even with an empty field list, matchExistBizObjectProp returns exactly the one key it
        // was asked about.
        assertEquals(Collections.singleton("wtp_attfilebase"), bizService.matchExistBizObjectProp(bill,
                Collections.singletonMap("wtp_attfilebase", Collections.emptyList())).keySet());
    }

    @Test
    void noFileMatchesNothingAndTwoVersionsOnTheDateAreAnError() {
        // With no file at all, the result is an empty map, not a key holding an empty list.
        assertTrue(bizService.matchExistBizObject(bill, Collections.singletonList("wtp_attfilebase")).isEmpty());

        // Two files for the same employee, starting 2024-01-01 and 2024-03-01, are both still open
        // on 2024-06-01, so matching is ambiguous.
        file(relation.getLong("employee"), 7L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        file(relation.getLong("employee"), 8L, date(2024, 3, 1), PreDataAttend.PD_ON_JOB);
        KDBizException twice = assertThrows(KDBizException.class,
                () -> bizService.matchExistBizObject(bill, Collections.singletonList("wtp_attfilebase")));
        assertEquals("当前员工在生效日期匹配到多条有效档案版本信息，请检查数据是否异常。", twice.getMessage());
    }

    @Test
    void aRuleFieldOfBaseDataIsFilteredByTheOrgAndTheEmployeeGroupByTheAuthorisedTypesAndARevokeIsAllowed() {
        // The paths use the form "entity.field.id". The org id is 7L and the last argument is "1".
        Map<String, List<QFilter>> filters = bizService.matchFilesForField(Arrays.asList("wtp_attfilebase.org.id",
                "wtp_attfilebase.empgroup.id", "wtp_attfilebase.name", "wtp_attfilebase.entry.org.id"), 7L, "1");

        QFilter org = filters.get("wtp_attfilebase.org.id").get(0);
        // The org path becomes a createorg filter equal to the org id passed in.
        assertEquals("createorg", org.getProperty());
        assertEquals(7L, org.getValue());
        QFilter group = filters.get("wtp_attfilebase.empgroup.id").get(0);
        // The employee-group path becomes a bussinessfield filter on the authorised employee-group
        // types from AttFileServiceHelper.
        assertEquals("bussinessfield", group.getProperty());
        assertEquals(AttFileServiceHelper.getInstance().getAuthEmpGroupType(), group.getValue());
        // A plain text field is kept as a key but gets no filters.
        assertEquals(Collections.emptyList(), filters.get("wtp_attfilebase.name"));
        // Four paths go in and three keys come out, so the nested path
        // wtp_attfilebase.entry.org.id gets no entry.
        assertEquals(3, filters.size());
        // A revoke of id 1 is allowed even with nothing stored for it.
        assertEquals(true, bizService.revokeValidate(1L).get("success"));
    }
}
