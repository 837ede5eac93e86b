/*
 * Tests how the daily and period record adjust services rewrite the org versions on the attendance
 * records of one file version. The model for file 10, version 11, has company 501 in January 2024
 * and company 502 from February to December, with admin org 601 for the whole year. Records of
 * that version are expected to take the company and org valid on their own date.
 */
package kd.wtc.wtp.business.attfile.adjust;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;

class RecordAdjustUpdateServiceTest {

    private AttFileAdjustModel model;

    @BeforeEach
    void seedModel() {
        MemoryStore.clear();
        model = new AttFileAdjustModel();
        model.setVersionId(11L);
        model.setBoId(10L);
        model.setCompanyModel(new TimeSeqBo<Company>()
                .add(LocalDate.of(2024, 1, 1), LocalDate.of(2024, 1, 31), new Company(501L))
                .add(LocalDate.of(2024, 2, 1), LocalDate.of(2024, 12, 31), new Company(502L)));
        model.setAdminOrgModel(new TimeSeqBo<AdminOrg>()
                .add(LocalDate.of(2024, 1, 1), LocalDate.of(2024, 12, 31), new AdminOrg(601L)));
    }

    @Test
    void dailyRecordsTakeTheOrgVersionsOfTheirOwnDay() {
        long january = save("wtte_attrecordbase", "attfilevid", 11L, "attfileid", 10L, "owndate", date(2024, 1, 15),
                "companyvid", 501L, "departmentvid", 600L, "positionvid", 700L);
        long february = save("wtte_attrecordbase", "attfilevid", 11L, "attfileid", 10L, "owndate", date(2024, 2, 15),
                "companyvid", 501L);
        // This record belongs to version 12, so it must keep company 1.
        save("wtte_attrecordbase", "attfilevid", 12L, "attfileid", 10L, "owndate", date(2024, 2, 15), "companyvid", 1L);

        RecordDailyAdjustUpdateService.getInstance().adjustUpdate(Collections.singletonList(model));

        HRBaseServiceHelper records = new HRBaseServiceHelper("wtte_attrecordbase");
        DynamicObject first = records.loadSingle(january);
        assertEquals(501L, first.getLong("companyvid"));
        assertEquals(601L, first.getLong("departmentvid"));
        // The model sets no position sequence, and the record's position version of 700 ends up
        // empty.
        assertNull(first.get("positionvid"));
        // The February record moves from company 501 to 502.
        assertEquals(502L, records.loadSingle(february).getLong("companyvid"));
        assertEquals(1L, records.loadDynamicObject(new kd.bos.orm.query.QFilter("attfilevid", "=", 12L)).getLong("companyvid"));
    }

    @Test
    void periodTotalsTakeTheOrgVersionsOfTheirPeriodEnd() {
        // A period ending 2024-01-31 falls in January, so the total takes company 501.
        long total = save("wtte_atttotalbase", "attfilevid", 11L, "attfileid", 10L, "perperiodenddate", date(2024, 1, 31));

        RecordPeriodAdjustUpdateService.getInstance().adjustUpdate(Collections.singletonList(model));

        assertEquals(501L, new HRBaseServiceHelper("wtte_atttotalbase").loadSingle(total).getLong("companyvid"));
    }
}
