/*
 * Exercises CoordinationService through single-bill calls to saveBizObjects and checks the failure
 * message each verify bill produces and that stored attendance data is left as it was. It also
 * checks getBillNoToChgEventMap, which traces a file version back to the change event of the bill
 * that produced it. Every test starts from a cleared MemoryStore that setup seeds with tags, the
 * coordination scene, one employment relation and one on-job attendance file dated 2024-01-01. The
 * message helper asserts that the call failed and returns its text, so each message assertion in
 * this file is about a failure reason.
 */
package kd.wtc.wtp.business.newcoordination;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static kd.wtc.wtp.business.newcoordination.CoordTestData.BILLS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

class CoordinationServiceTest {

    /**
     * The singleton is fetched once per test instance. Each test resets its data through
     * MemoryStore.clear, not through the service.
     */
    private final CoordinationService service = CoordinationService.getInstance();
    private DynamicObject relation;
    private long boId;

    @BeforeEach
    void seedEmployeeWithAFile() {
        // The clear runs first so no test sees rows saved by another. Tags and the scene are then
        // seeded before the employee data that the bills are built from.
        MemoryStore.clear();
        tags();
        CoordTestData.scene();
        relation = CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1));
        // boId is the business-object id of the file for the relation's employee, created with the
        // same 7L value passed to employment.
        boId = file(relation.getLong("employee"), 7L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
    }

    @Test
    void eachBillReachesItsFileOperationAndStopsAtTheLicenceWithNothingStored() {
        // This wtp_attfileatt row starts 2024-07-01 and ends at MAX, so the test can check that it
        // survives every bill.
        long plan = save("wtp_attfileatt", "attfileid", boId, "att", 20L, "startdate", date(2024, 7, 1), "enddate", MAX);
        // A second relation for the same employee and assignment, with id 502 and value 8. A
        // transfer built on it differs from the first transfer only in the relation.
        DynamicObject moved = CoordTestData.relation(relation.getLong("employee"), relation.getLong("assignment"), 502L, 8L,
                date(2024, 6, 1));
        // The four bills are all in group "I": a transfer on the original relation, a transfer on
        // the moved relation, a become-formal bill and a termination.
        DynamicObject[] bills = {
                CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.TRANSFER_EVENT), date(2024, 6, 1)),
                CoordTestData.bill("I", moved, CoordTestData.category(CoordinationConst.TRANSFER_EVENT), date(2024, 6, 1)),
                CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.BECOME_FORMAL_EVENT), date(2024, 9, 1)),
                CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.TERMINATE_EVENT), date(2024, 9, 1))};

        for (DynamicObject bill : bills) {
            // Each bill reaches its operation and stops at the licence check, which reports that
            // no attendance personnel licence is available.
            assertEquals("许可校验未通过：没有可用的考勤人员许可。", message(bill));
        }

        // The two file rows, the version still ending at MAX and the plan row with its id kept
        // together show that no bill wrote anything.
        assertEquals(2, FILES.loadDynamicObjectArray(null).length);
        assertEquals(MAX, versions(boId)[0].getDate("bsled"));
        assertEquals(plan, new HRBaseServiceHelper("wtp_attfileatt").loadDynamicObjectArray(null)[0].getLong("id"));
    }

    @Test
    void aLaterVersionIsKnownByTheChangeEventOfItsVerifyBill() {
        DynamicObject formal = CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.BECOME_FORMAL_EVENT),
                date(2024, 9, 1));
        // Setting sourcetype "C" and storing the bill's id in sourcedata marks this version as
        // produced by the bill. The returned map is keyed by that id string.
        DynamicObject version = versions(boId)[0];
        version.set("sourcetype", "C");
        version.set("sourcedata", formal.getString("id"));

        assertEquals(CoordinationConst.BECOME_FORMAL_EVENT,
                service.getBillNoToChgEventMap(Collections.singletonList(version)).get(formal.getString("id")));
    }

    @Test
    void aBillThatCannotBeAppliedGivesTheReason() {
        // A category saved with the unmapped number "X" has no change type, so the bill fails
        // before any operation is chosen.
        assertEquals("找不到变动类型。", message(CoordTestData.bill("I", relation, save("hpfs_chgcategory", "number", "X"),
                date(2024, 6, 1))));
        // Group "9990_S" (the rollback group) with a transfer is not run automatically. The
        // message asks for manual execution followed by a confirmation mark.
        assertEquals("请手动执行后进行确认标记。", message(CoordTestData.bill("9990_S", relation,
                CoordTestData.category(CoordinationConst.TRANSFER_EVENT), date(2024, 6, 1))));
        // A part-time event has no coordination service behind it.
        assertEquals("未找到对应的协同服务，处理失败，请联系系统管理员。", message(CoordTestData.bill("I", relation,
                CoordTestData.category(CoordinationConst.PART_TIME_EVENT), date(2024, 6, 1))));
        // A null effective date is rejected before any file version is matched.
        DynamicObject undated = CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.TRANSFER_EVENT), null);
        assertEquals("当前核定单生效日期为空，无法执行变动操作。", message(undated));
        DynamicObject noUnit = CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.TRANSFER_EVENT),
                date(2024, 6, 1));
        // The relation is replaced by one whose admin org 599 yields no business unit
        // (WtpEmployeeCoordHelperTest shows 599 gives org 0), so the org lookup fails.
        noUnit.set("empposorgrel", save("hrpi_empposorgrel", "adminorg", 599L));
        assertEquals("根据行政组织查询员工管理关系策略获取组织失败，请查看相关数据。", message(noUnit));
        DynamicObject noRelation = CoordTestData.bill("I", relation, CoordTestData.category(CoordinationConst.ENTRY_EVENT),
                date(2024, 6, 1));
        // Without a relation, the entry bill has no assignment record id to act on.
        noRelation.set("empposorgrel", null);
        assertEquals("任职经历ID为空，无法执行事务。", message(noRelation));
        // Deleting every row with this boid leaves the termination bill with no version on
        // 2024-06-01.
        FILES.deleteByFilter(new QFilter("boid", "=", boId).toArray());
        assertEquals("当前核定单未匹配到考勤档案版本信息，无法执行变动操作。", message(CoordTestData.bill("I", relation,
                CoordTestData.category(CoordinationConst.TERMINATE_EVENT), date(2024, 6, 1))));
    }

    private Map<String, Object> apply(DynamicObject bill) {
        // The single bill is wrapped in an array because saveBizObjects works on batches.
        return service.saveBizObjects(new DynamicObject[]{bill});
    }

    private String message(DynamicObject bill) {
        Map<String, Object> result = apply(bill);
        // Checking success first makes a bill that unexpectedly succeeds fail here, instead of
        // being compared through a null message.
        assertEquals(false, result.get("success"));
        return (String) result.get("message");
    }
}
