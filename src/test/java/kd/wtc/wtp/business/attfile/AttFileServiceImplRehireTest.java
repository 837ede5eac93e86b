/*
 * Tests resignRollBackAttFile on a rehired person's file when the licence refuses the seat. The
 * setup gives the file two versions: an on-job version from 2023-01-01 to 2024-05-31, and a left
 * version copied from it that runs from 2024-06-01 to the maximum date. After the refusal the left
 * version is gone and the on-job version is open again to the maximum date. The current row points
 * back to the on-job version through sourcevid.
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
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

class AttFileServiceImplRehireTest {

    @Test
    void aRehiredPersonsFileGoesBackToItsLastOnJobVersionUpToTheLicenceRefusal() {
        MemoryStore.clear();
        tags();
        long boId = file(employee(100L), 1L, date(2023, 1, 1), PreDataAttend.PD_ON_JOB);
        DynamicObject onJob = versions(boId)[0];
        onJob.set("bsled", date(2024, 5, 31));
        onJob.set("enddate", date(2024, 5, 31));
        FILES.save(onJob);
        DynamicObject left = FILES.generateEmptyDynamicObject();
        left.getValues().putAll(onJob.getValues());
        // Clearing id makes the save insert a new row instead of overwriting the on-job version.
        left.set("id", 0L);
        left.set("bsed", date(2024, 6, 1));
        left.set("bsled", MAX);
        left.set("atttag", PreDataAttend.PD_LEAVE);
        FILES.save(left);

        // The rollback receives the current row, whose id is the boid.
        KDBizException refused = assertThrows(KDBizException.class, () -> AttFileServiceImpl.getInstance()
                .resignRollBackAttFile(Collections.singletonList(FILES.loadSingle(boId))));

        assertEquals("许可校验未通过：没有可用的考勤人员许可。", refused.getMessage());
        DynamicObject[] versions = versions(boId);
        // One version row remains, the on-job one, and it is now open-ended.
        assertEquals(1, versions.length);
        assertEquals(MAX, versions[0].getDate("bsled"));
        DynamicObject current = FILES.loadSingle(boId);
        assertEquals(PreDataAttend.PD_ON_JOB.longValue(), current.getLong("atttag"));
        assertEquals(MAX, current.getDate("enddate"));
        assertEquals(onJob.getLong("id"), current.getLong("sourcevid"));
    }
}
