/*
 * Tests how the append transfer service splits chains of imported file rows between people who
 * already have a stored attendance file and people who do not. seedTags clears the store and seeds
 * the on-job and stop tags before each test. chain builds one person's ordered list of rows, which
 * groupByOperationEvent then sorts under the "append" and "new" keys. Rows the service absorbs
 * into a stored file are reported through getSuccessIds.
 */
package kd.wtc.wtp.business.transfer;

import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tag;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static kd.wtc.wtp.business.transfer.AttFileTransferServiceTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.business.newcoordination.CoordTestData;
import kd.wtc.wtp.common.transfer.AttFileTransInvokeOpTypeEnum;

class AttFileAppendTransferServiceTest {

    @BeforeEach
    void seedTags() {
        MemoryStore.clear();
        tag(PreDataAttend.PD_ON_JOB, "1");
        tag(AttFileTransferServiceTest.STOP_TAG, "2");
    }

    @Test
    void aPersonWithAStoredFileHasNewVersionsAppendedToItAndANewPersonGetsANewFile() {
        // Ann and Bob get the same employment data, but only Ann gets a stored file starting
        // 2024-01-01.
        long ann = CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1)).getLong("employee");
        long bob = CoordTestData.employment("Bob", 501L, 7L, date(2024, 1, 1)).getLong("employee");
        long boId = file(ann, 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        // This row repeats the stored file's start, so it is expected to be dropped as already
        // done: its id lands in the success ids instead of the append chain.
        DynamicObject same = row(ann, 1L, date(2024, 1, 1), MAX);
        DynamicObject changed = row(ann, 1L, date(2024, 6, 1), MAX);
        DynamicObject bobs = row(bob, 1L, date(2024, 1, 1), date(2024, 3, 31));
        AttFileAppendTransferService service = new AttFileAppendTransferService();

        Map<String, List<LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>>>> grouped = service.groupByOperationEvent(
                Arrays.asList(chain(same, changed), chain(bobs)), new HashSet<>(Arrays.asList(ann, bob)));

        // After the repeat is dropped, the append chain starts with the June row, recast as an
        // UPDATE carrying the stored file's boid.
        Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject> appended = grouped.get("append").get(0).getFirst();
        assertEquals(AttFileTransInvokeOpTypeEnum.UPDATE, appended.getKey());
        assertEquals(boId, appended.getValue().getLong("boid"));
        assertEquals(changed, appended.getValue());
        assertEquals(Collections.singleton(same.getLong("id")), service.getSuccessIds());
        assertEquals(bobs, grouped.get("new").get(0).getFirst().getValue());
        // Bob's only row ended 2024-03-31 but comes back ending at MAX, so the row heading a new
        // person's chain is opened to the maximum date.
        assertEquals(MAX, bobs.getDate("bsled"));
    }

    private static LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> chain(DynamicObject... rows) {
        LinkedList<Tuple<AttFileTransInvokeOpTypeEnum, DynamicObject>> chain = new LinkedList<>();
        for (DynamicObject row : rows) {
            // The first row of a chain is a SAVE and each later one an UPDATE, matching the order
            // the service expects for versions.
            chain.add(new Tuple<>(chain.isEmpty() ? AttFileTransInvokeOpTypeEnum.SAVE : AttFileTransInvokeOpTypeEnum.UPDATE, row));
        }
        return chain;
    }
}
