/*
 * Tests how AttFileCertService picks the persons who take or release an attendance licence seat,
 * using a normal (attending) tag and a stop tag. On adding, only a new attending file of an
 * employee with no other effective file takes a seat. On updating, a version that stops the
 * person's only effective file releases the seat, and one that resumes a stopped version takes a
 * seat.
 */
package kd.wtc.wtp.business.attfile.cert;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tag;
import static kd.wtc.wtp.business.attfile.AttFileTestData.versions;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;

class AttFileCertServiceTest {

    private long normal;
    private long stop;

    @BeforeEach
    void seedTags() {
        MemoryStore.clear();
        normal = tag(1L, "1");
        stop = tag(2L, "2");
    }

    @Test
    void onlyAnEffectiveFileOfAPersonWithoutAnotherEffectiveFileTakesASeat() {
        long alone = employee(100L);
        long twice = employee(200L);
        // Employee twice already has a normal file from 2020, so the new file for that employee
        // gets no seat.
        file(twice, 1L, date(2020, 1, 1), normal);
        DynamicObject first = newFile(alone, normal);
        DynamicObject second = newFile(twice, normal);
        DynamicObject stopped = newFile(employee(300L), stop);

        // The stopped file is left out by its tag. The add result holds the employee id, while the
        // update results below hold global person 100.
        assertEquals(Collections.singletonList(alone),
                AttFileCertService.getAddCertDealId(Arrays.asList(first, second, stopped)));
    }

    @Test
    void aVersionThatStopsTheOnlyEffectiveFileReleasesTheSeatAndOneThatResumesItTakesOne() {
        long boId = file(employee(100L), 1L, date(2020, 1, 1), normal);
        DynamicObject stopping = copyOfVersion(boId, stop);
        Map<String, List<Long>> deal = AttFileCertService.getUpdateCertDealId(Collections.singletonList(stopping));
        // The delete list names global person 100, not the employee row id.
        assertEquals(Collections.singletonList(100L), deal.get("delete"));
        assertEquals(Collections.emptyList(), deal.get("add"));

        DynamicObject stoppedVersion = versions(boId)[0];
        // With the stored version saved as stopped, a normal copy becomes a resumption.
        stoppedVersion.set("atttag", stop);
        FILES.save(stoppedVersion);
        deal = AttFileCertService.getUpdateCertDealId(Collections.singletonList(copyOfVersion(boId, normal)));
        assertEquals(Collections.singletonList(100L), deal.get("add"));
    }

    private DynamicObject newFile(long employee, long tag) {
        DynamicObject file = FILES.generateEmptyDynamicObject();
        file.set("employee", employee);
        file.set("atttag", tag);
        return file;
    }

    /**
     * Builds an unsaved, non-current version of the file effective from 2021-01-01 with the given
     * tag. It carries the stored version's boid, employee and hisversion.
     */
    private DynamicObject copyOfVersion(long boId, long tag) {
        DynamicObject copy = FILES.generateEmptyDynamicObject();
        DynamicObject version = versions(boId)[0];
        copy.set("boid", boId);
        copy.set("employee", version.get("employee"));
        copy.set("hisversion", version.getString("hisversion"));
        copy.set("iscurrentversion", Boolean.FALSE);
        copy.set("bsed", date(2021, 1, 1));
        copy.set("atttag", tag);
        return copy;
    }
}
