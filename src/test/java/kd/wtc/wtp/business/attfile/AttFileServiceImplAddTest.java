/*
 * Tests adding attendance files through AttFileServiceImpl when no attendance-person licence is
 * available. Each test starts from an empty store holding the preset tags, the employee of global
 * person 100, and that employee's previous on-job file running from 2024-01-01 to the maximum
 * date. The add call throws the licence refusal. The tests then check which writes had already
 * been made and which had not.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.attfile.dto.AddAttFileParam;

class AttFileServiceImplAddTest {

    /**
     * Employee id and boid of the previous file, reset before each test.
     */
    private long employee;
    private long previous;

    @BeforeEach
    void seedPreviousFile() {
        MemoryStore.clear();
        tags();
        employee = employee(100L);
        previous = file(employee, 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
    }

    @Test
    void addingTheAttendingFileOfANewPersonCreatesItsVersionAndIsRefusedByTheLicence() {
        DynamicObject file = newFile(PreDataAttend.PD_ON_JOB);
        // The file is moved to a different employee (global person 200), so it does not share a
        // person with the previous file.
        file.set("employee", employee(200L));
        AddAttFileParam param = AddAttFileParam.of(new DynamicObject[]{file}, 1L, OperateOption.create());

        KDBizException error = assertThrows(KDBizException.class, () -> AttFileServiceImpl.getInstance().addAttFile(param));

        assertEquals("许可校验未通过：没有可用的考勤人员许可。", error.getMessage());
        // The saved entities are read from the param after the exception, so the new file already
        // had a boid when the refusal was thrown.
        long added = param.getSaveEntities()[0].getLong("boid");
        // The new version starts on the file's bsed, 2024-06-01.
        assertEquals(date(2024, 6, 1), versions(added)[0].getDate("bsed"));
        assertEquals(1, new HRBaseServiceHelper("wtp_attinfo").count("wtp_attinfo", new QFilter("attfile", "=", added).toArray()));
        // The previous file is still open to the maximum date.
        assertEquals(MAX, FILES.loadSingle(previous).getDate("enddate"));
    }

    @Test
    void addingALeftFileClaimsNoSeatYetIsRefusedByTheLicenceBeforeThePreviousFileIsClosed() {
        // This file has the same employee as the previous file but carries the left tag.
        AddAttFileParam param = AddAttFileParam.of(new DynamicObject[]{newFile(PreDataAttend.PD_LEAVE)}, 1L,
                OperateOption.create());

        KDBizException error = assertThrows(KDBizException.class, () -> AttFileServiceImpl.getInstance().addAttFile(param));

        assertEquals("许可校验未通过：没有可用的考勤人员许可。", error.getMessage());
        long added = param.getSaveEntities()[0].getLong("boid");
        assertEquals(PreDataAttend.PD_LEAVE.longValue(), versions(added)[0].getLong("atttag"));
        // No attendance-state row was written before the refusal.
        assertEquals(0, new HRBaseServiceHelper("wtp_attstateinfo").count("wtp_attstateinfo", null));
        assertEquals(MAX, FILES.loadSingle(previous).getDate("enddate"));
        // The previous file still has its single version and no accumulation revise events were
        // collected, so the refusal came before the previous file was closed.
        assertEquals(1, versions(previous).length);
        assertNull(param.getAccmtRecordReviseEvents());
    }

    /**
     * Builds an unsaved file for the seeded employee in org 2 with work schedule 77 and the given
     * tag. It is effective from 2024-06-01 to the maximum date.
     */
    private DynamicObject newFile(long tag) {
        DynamicObject file = FILES.generateEmptyDynamicObject();
        file.set("employee", employee);
        file.set("org", 2L);
        file.set("atttag", tag);
        file.set("startdate", date(2024, 6, 1));
        file.set("enddate", MAX);
        file.set("bsed", date(2024, 6, 1));
        file.set("bsled", MAX);
        file.set("qtfirsteffectdate", date(2024, 6, 1));
        file.set("ws", 77L);
        return file;
    }
}
