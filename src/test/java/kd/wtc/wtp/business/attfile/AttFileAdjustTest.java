/*
 * Checks moving attendance files to another attendance management org.
 * AttFileCheckService.checkAdjust and checkAdjustShow return, per file id, the reasons a file may
 * not move, and AttFileServiceImpl.adjust and updateSettleInfo then carry out the move. The setup
 * gives one employee two files, in orgs 1 and 2. The later file has a period schedule in org 2
 * open to MAX, and there is also a period of org 1.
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

class AttFileAdjustTest {

    private final AttFileCheckService checks = AttFileCheckService.getInstance();
    private long earlier;
    private long moved;
    private long schedule;

    @BeforeEach
    void seedTwoFilesOfOnePerson() {
        MemoryStore.clear();
        tags();
        long employee = employee(100L);
        earlier = file(employee, 1L, date(2023, 1, 1), PreDataAttend.PD_ON_JOB);
        moved = file(employee, 2L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        save("wtp_attperiod", "createorg", 1L);
        long period = save("wtp_attperiod", "createorg", 2L);
        schedule = save("wtp_attfileperiod", "attfileid", moved, "period", period, "org", 2L,
                "startdate", date(2024, 1, 1), "enddate", MAX);
    }

    @Test
    void aFileMovesWithItsSchedulesToTheOrgAfterTheNeighbourAndPlanChecks() {
        // Moving to org 1 fails twice: the person's other file already sits in org 1, and the org
        // 2 schedule conflicts with the new org.
        List<String> messages = checks.checkAdjust(1L, Collections.singletonList(moved)).get(moved);
        assertEquals(Arrays.asList("所选考勤管理组织与人员的另一份考勤档案F" + earlier + "相同，请修改。",
                "选择的考勤管理组织与当前档案下的考勤周期存在管控冲突，无法调整。请选择可同时适用于两个考勤组织的方案，然后重试。"),
                messages);

        save("wtte_settleinfo", "attfile", moved, "org", 2L);
        // Org 3 clashes with neither, so the file version, the file, its schedule and its settle
        // info all take org 3.
        AttFileServiceImpl.getInstance().adjust(3L, Collections.singletonList(moved));
        AttFileServiceImpl.getInstance().updateSettleInfo(Collections.singleton(moved), 3L);

        assertEquals(3L, versions(moved)[0].getLong("org"));
        assertEquals(3L, FILES.loadSingle(moved).getLong("org"));
        assertEquals(3L, new HRBaseServiceHelper("wtp_attfileperiod").loadSingle(schedule).getLong("org"));
        assertEquals(3L, new HRBaseServiceHelper("wtte_settleinfo").loadDynamicObjectArray(null)[0].getLong("org"));
    }

    @Test
    void eachFileIsToldOnlyOfItsOwnPlanConflicts() {
        // A second person's file in org 2 uses a work schedule of org 2, which gives it only a
        // work-schedule conflict. moved keeps both of its own messages.
        long other = file(employee(200L), 2L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        save("wtbd_workschedule", "createorg", 1L);
        save("wtp_attfilews", "attfileid", other, "ws", save("wtbd_workschedule", "createorg", 2L));

        Map<Long, List<String>> messages = checks.checkAdjust(1L, Arrays.asList(moved, other));
        assertEquals(Collections.singletonList(
                "选择的考勤管理组织与当前档案下的工作日程存在管控冲突，无法调整。请选择可同时适用于两个考勤组织的方案，然后重试。"),
                messages.get(other));
        assertEquals(2, messages.get(moved).size());
    }

    @Test
    void aFileWithSettlementOrBillsOrWithoutANewOrgIsNotMoved() {
        // A lock-to date counts as a settlement, and an OT bill in status C and a leave bill in
        // status A each block the move. Both bill kinds are named together in one message.
        save("wtp_attstateinfo", "fileboid", moved, "lockto", date(2024, 3, 31));
        save("wtom_otbill", "attfile", moved, "billstatus", "C", "applytype", "1");
        save("wtabm_vabill", "attfile", moved, "billstatus", "A", "applytype", "0");

        assertEquals(Arrays.asList("当前档案已进行了结算操作，不允许调整。建议废弃档案后重新创建。",
                "当前档案下已存在加班单、休假单，不允许调整。建议废弃档案后重新创建。"),
                checks.checkAdjustShow(Collections.singletonList(moved)).get(moved));
        // Without a new org, the message is filed under key 0 rather than under a file id.
        assertEquals(Collections.singletonList("请选择新的考勤管理组织。"),
                checks.checkAdjust(null, Collections.singletonList(moved)).get(0L));
    }
}
