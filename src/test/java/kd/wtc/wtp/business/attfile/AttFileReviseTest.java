/*
 * Tests revising an attendance file's start date through AttFileFormUtils. The seed saves one file
 * from 2024-01-01 with a state record, a work schedule "WS" and an attendance rule plan "Rule",
 * all starting 2024-01-01. This gives the revision to NEW_START, 2023-12-01, schedule data to move
 * and a plan to check against. The first test applies the revision. The second checks the verify
 * tips and the refusals for a version that cannot be found and for a discarded version.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

class AttFileReviseTest {

    /**
     * One month before the file start, and so also before the plan and schedule starts of
     * 2024-01-01.
     */
    private static final Date NEW_START = date(2023, 12, 1);
    private long boId;
    private long versionId;
    private long workSchedule;
    private long rule;

    @BeforeEach
    void seedFileWithSchedules() {
        MemoryStore.clear();
        boId = file(employee(100L), 1L, date(2024, 1, 1), 1L);
        // Id of the file's only version, used as the target of every revision.
        versionId = versions(boId)[0].getLong("id");
        // The recalculation start sits on the file start. A successful revision moves it to
        // NEW_START.
        save("wtp_attstateinfo", "fileboid", boId, "allowreaccounttime", date(2024, 1, 1));
        workSchedule = save("wtp_attfilews", "attfileid", boId, "ws", new HRBaseServiceHelper("wtbd_workschedule")
                .loadSingle(save("wtbd_workschedule", "name", "WS")), "startdate", date(2024, 1, 1), "enddate", MAX);
        // Plan with boid 20 starts 2024-01-01. The rule attachment below refers to it, and its
        // start is what the plan verify tip quotes.
        save("wtp_attplan", "boid", 20L, "name", "Rule", "bsed", date(2024, 1, 1), "datastatus", "1",
                "iscurrentversion", false);
        rule = save("wtp_attfileatt", "attfileid", boId, "att", 20L, "startdate", date(2024, 1, 1), "enddate", MAX);
    }

    @Test
    void revisingTheStartMovesTheFileItsFirstSchedulesAndItsRecalculationStart() {
        // True because the file has schedule rows.
        assertTrue(AttFileFormUtils.existScheduleData(Collections.singleton(boId)));

        // Afterwards the version's bsed, the file's firstbsed, the schedule and rule starts and
        // the recalculation time all equal NEW_START, and a revise record exists.
        AttFileFormUtils.saveReviseInfo(versionId, NEW_START, true);

        assertEquals(NEW_START, versions(boId)[0].getDate("bsed"));
        assertEquals(NEW_START, FILES.loadSingle(boId).getDate("firstbsed"));
        assertEquals(NEW_START, new HRBaseServiceHelper("wtp_attfilews").loadSingle(workSchedule).getDate("startdate"));
        assertEquals(NEW_START, new HRBaseServiceHelper("wtp_attfileatt").loadSingle(rule).getDate("startdate"));
        assertEquals(NEW_START, new HRBaseServiceHelper("wtp_attstateinfo").loadDynamicObjectArray(null)[0]
                .getDate("allowreaccounttime"));
        assertFalse(AttFileFormUtils.obtainReviseRecordByBoId(boId).isEmpty());
    }

    @Test
    void aStartBeforeThePlansOrTheScheduleDataIsReportedAndAGoneFileIsRefused() {
        // Maps the file's boid to its proposed new start.
        Map<Long, Date> verify = Collections.singletonMap(boId, NEW_START);
        assertEquals(AttFileKDString.planReviseVerifyTips("考勤规则方案", "Rule", "2024-01-01"), AttFileFormUtils
                .attFileScheduleReviseVerify(verify, Collections.singletonMap("attFileMap", Collections.singletonMap(boId, versionId)))
                .get(boId).get(AttFileScheduleConfig.ATT));
        // Quotes the schedule name, the proposed start and the current schedule start of
        // 2024-01-01.
        assertEquals(AttFileKDString.wsReviseVerifyTips("WS", "2023-12-01", "2024-01-01"),
                AttFileFormUtils.attFileTimeHisScheduleReviseVerify(verify, null).get(boId).get(AttFileScheduleConfig.WS));

        // Version id 1 is refused with the deleted message.
        KDBizException gone = assertThrows(KDBizException.class, () -> AttFileFormUtils.saveReviseInfo(1L, NEW_START, true));
        assertEquals("档案已删除，无法操作。", gone.getMessage());
        DynamicObject version = versions(boId)[0];
        // Status "-1" makes both saveReviseInfo and checkAttFileIsDiscard return the discarded
        // message.
        version.set("usablestatus", "-1");
        FILES.save(version);
        KDBizException discarded = assertThrows(KDBizException.class,
                () -> AttFileFormUtils.saveReviseInfo(versionId, NEW_START, true));
        assertEquals("档案已废弃，无法操作。", discarded.getMessage());
        assertEquals("档案已废弃，无法操作。", AttFileFormUtils.checkAttFileIsDiscard(versionId));
    }
}
