/*
 * Tests updateAttFile and attFileRevise on a file whose single version carries work schedule 77
 * from 2024-01-01 to the maximum date. An update from 2024-06-01 splits the version and moves the
 * current row before the licence refusal, but leaves the schedule row as it was. A revise whose
 * end date lies before its start is rejected with its own message.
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
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.attfile.dto.ModifyAttFileParam;

class AttFileServiceImplUpdateTest {

    private final AttFileServiceImpl service = AttFileServiceImpl.getInstance();
    /**
     * Boid of the file seeded before each test.
     */
    private long boId;

    @BeforeEach
    void seedFileWithWorkSchedule() {
        MemoryStore.clear();
        tags();
        boId = file(employee(100L), 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        // The schedule is linked to both the file boid and its version id, so the test can see
        // whether it was cut or moved to another version.
        save("wtp_attfilews", "attfileid", boId, "attfilevid", versions(boId)[0].getLong("id"), "ws", 77L,
                "startdate", date(2024, 1, 1), "enddate", MAX, "attendstatus", "1");
    }

    @Test
    void aNewVersionMovesTheCurrentFileAndIsRefusedByTheLicenceBeforeItsSchedulesAreCut() {
        DynamicObject change = versions(boId)[0];
        // With the change starting on 2024-06-01, the old version is cut to end the day before,
        // 2024-05-31.
        change.set("bsed", date(2024, 6, 1));
        change.set("org", 2L);

        KDBizException refused = assertThrows(KDBizException.class,
                () -> service.updateAttFile(ModifyAttFileParam.of(new DynamicObject[]{change}, 1L)));
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", refused.getMessage());

        DynamicObject[] versions = versions(boId);
        // Versions are ordered by bsed, so index 0 is the old version cut at 2024-05-31 and index
        // 1 is the new one.
        assertEquals(2, versions.length);
        assertEquals(date(2024, 5, 31), versions[0].getDate("bsled"));
        assertEquals(2L, FILES.loadSingle(boId).getLong("org"));
        DynamicObject[] schedules = new HRBaseServiceHelper("wtp_attfilews")
                .loadDynamicObjectArray(new QFilter("attfileid", "=", boId).toArray(), "startdate");
        assertEquals(1, schedules.length);
        assertEquals(MAX, schedules[0].getDate("enddate"));
        // The schedule is still open and still on the old version, so the refusal came before the
        // schedules were cut.
        assertEquals(versions[0].getLong("id"), schedules[0].getLong("attfilevid"));
    }

    @Test
    void stoppingTheOnlyAttendingFileReleasesTheSeatWhichTheLicenceRefusesAndAnInvertedVersionIsNotRevised() {
        DynamicObject change = versions(boId)[0];
        change.set("bsed", date(2024, 6, 1));
        // The left tag stops the person's only attending file.
        change.set("atttag", PreDataAttend.PD_LEAVE);

        KDBizException refused = assertThrows(KDBizException.class,
                () -> service.updateAttFile(ModifyAttFileParam.of(new DynamicObject[]{change}, 1L)));
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", refused.getMessage());

        DynamicObject inverted = versions(boId)[0];
        // An end of 2023-01-01 lies before this version's start of 2024-01-01.
        inverted.set("bsled", date(2023, 1, 1));
        KDBizException error = assertThrows(KDBizException.class, () -> service.attFileRevise(new DynamicObject[]{inverted}));
        assertEquals("版本的失效日期不能早于生效日期。", error.getMessage());
    }
}
