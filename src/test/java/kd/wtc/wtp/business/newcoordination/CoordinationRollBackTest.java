/*
 * Tests the roll-back of employee entry and termination through coordination verify bills. Each
 * test seeds an employee, Ann, under admin org 501 and org 7 from 2024-01-01. It saves a bill of
 * group "9990_S" with deal way "1" and passes it to CoordinationService.saveBizObjects. Each case
 * expects that call to fail and checks its message. Removing each blocker in turn shows the next
 * check in the order the service applies them, ending at the licence check.
 */
package kd.wtc.wtp.business.newcoordination;

import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.business.newcoordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

class CoordinationRollBackTest {

    private DynamicObject relation;

    @BeforeEach
    void seedEmployee() {
        MemoryStore.clear();
        tags();
        relation = CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1));
    }

    @Test
    void anEntryRollBackWaitsForTheBusinessDataAndThenAsksToDiscardTheFiles() {
        long boId = file(relation.getLong("employee"), 7L, date(2024, 6, 1), PreDataAttend.PD_ON_JOB);
        // An OT bill in status C on the file is business data that blocks the entry roll-back.
        long otBill = save("wtom_otbill", "attfile", boId, "billstatus", "C", "applytype", "1");
        DynamicObject bill = rollBack(CoordinationConst.ENTRY_EVENT, date(2024, 6, 1));

        assertEquals("存在需要处理的业务数据无法入职撤回，请点击 “确认生效” 完成手动处理。", message(bill));

        new HRBaseServiceHelper("wtom_otbill").delete(otBill);
        // Once the OT bill is deleted, the roll-back gets as far as the licence check.
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", message(bill));
        // The file's first version still has usable status "0" after the failed save.
        assertEquals("0", versions(boId)[0].getString("usablestatus"));
    }

    @Test
    void aDiscardFromCoordinationSkipsTheLatestFileCheckOfTheDiscardOperation() {
        // The 2023 file is not the employee's latest, since a 2024 file is saved next.
        long earlier = file(relation.getLong("employee"), 7L, date(2023, 1, 1), PreDataAttend.PD_ON_JOB);
        file(relation.getLong("employee"), 7L, date(2024, 6, 1), PreDataAttend.PD_ON_JOB);
        CoordVerifyBill coordVerifyBill = new CoordVerifyBill();
        coordVerifyBill.setVerifyBillDy(rollBack(CoordinationConst.ENTRY_EVENT, date(2023, 1, 1)));

        OperationResult result = CoordinationOperateExecutor.getInstance().discardAttFiles(Collections.singletonList(
                Tuple.of(Arrays.asList(versions(earlier)), coordVerifyBill))).get(0);

        // The discard succeeds and marks the earlier file "-1", even though a later file exists.
        assertEquals(true, result.isSuccess());
        assertEquals("-1", versions(earlier)[0].getString("usablestatus"));
    }

    @Test
    void aTerminationRollBackNeedsStoppedAttendanceAndStopsAtTheLicence() {
        // The employee has an entry relation, which the termination roll-back works with.
        save("hrpi_empentrel", "employee", relation.getLong("employee"), "entrydate", date(2024, 1, 1),
                "startdate", date(2024, 1, 1), "enddate", date(2999, 12, 31));
        long attending = file(relation.getLong("employee"), 7L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        DynamicObject bill = rollBack(CoordinationConst.TERMINATE_EVENT, date(2024, 9, 1));

        // A file that is still on the job makes the termination roll-back unnecessary, and the
        // message says so.
        assertEquals("人员最晚的考勤档案未停止考勤，无需执行。", message(bill));

        // Replacing the on-job file with a leaving one moves the check on to the licence.
        new HRBaseServiceHelper("wtp_attfilebase").deleteByFilter(new QFilter("boid", "=", attending).toArray());
        long left = file(relation.getLong("employee"), 7L, date(2024, 1, 1), PreDataAttend.PD_LEAVE);
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", message(bill));
        assertEquals(1, versions(left).length);
    }

    @Test
    void aRollBackWithoutEmployeeOrFilesGivesTheReason() {
        DynamicObject bill = rollBack(CoordinationConst.ENTRY_EVENT, date(2024, 6, 1));
        // With no attendance file for the employee, the first message is returned; with the
        // employee cleared, the empty-employee message comes instead.
        assertEquals("没有这个员工的档案信息。", message(bill));
        bill.set("employeev", null);
        assertEquals("员工信息为空。", message(bill));
    }

    /**
     * Builds a verify bill for the event's change category and saves it again with deal way "1".
     */
    private DynamicObject rollBack(long event, java.util.Date effect) {
        DynamicObject bill = CoordTestData.bill("9990_S", relation, CoordTestData.category(event), effect);
        bill.set("dealway", "1");
        return CoordTestData.BILLS.saveOne(bill);
    }

    /**
     * Asserts that the save failed and returns its message.
     */
    private static String message(DynamicObject bill) {
        Map<String, Object> result = CoordinationService.getInstance().saveBizObjects(new DynamicObject[]{bill});
        assertEquals(false, result.get("success"));
        return (String) result.get("message");
    }
}
