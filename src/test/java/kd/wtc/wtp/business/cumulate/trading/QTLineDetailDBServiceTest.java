/*
 * Checks QTLineDetailDBService round trips over the in-memory store. It saves and reloads quota
 * line details with their sign rows, filters them by use and generation date ranges, keeps deleted
 * rows in a history entity and undoes resignation carry-downs. Details are written either through
 * the service's model objects or as raw rows from QTTestData. Carry-down records are written
 * through the QTCarryRecordDBService helper.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.cumulate.trading.QTTestData.day;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.detail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

class QTLineDetailDBServiceTest {

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void savedDetailsLoadBackWithNumbersCreatorAndLabels() {
        QTLineDetail detail = new QTLineDetail();
        detail.setAttFileBoId(7L);
        detail.setQtTypeId(10L);
        detail.setUsableValue(new BigDecimal("4"));
        detail.setUseStartDate(day(1));
        detail.setUseEndDate(day(31));
        // The save gives the new detail an id, which the sign row below needs as its detail id.
        QTLineDetailDBService.saveOrUpdateLineDetail(Collections.singletonList(detail));
        QTLineDetailDBService.saveDetailDy(new DynamicObject[]{
                QTLineDetailDBService.genSignDy(sign(detail.getId(), "grade", "A"), detail)});

        // The pool for file 7 and type 10 returns the saved detail with a QT-prefixed number, a
        // creator id filled in on save, and its sign row.
        QTLineDetail loaded = QTLineDetailDBService.loadPoolBatch(Collections.singleton(7L),
                Collections.singleton(10L), null).get(0).getLineDetailList().get(0);
        assertEquals(detail.getId(), loaded.getId());
        assertTrue(loaded.getNumber().startsWith("QT"));
        assertEquals(10001L, loaded.getCreatorId());
        assertEquals(new BigDecimal("4"), loaded.getUsableValue());
        assertEquals("A", loaded.getQtLineDetailSignList().get(0).getValue());

        // Saving a detail that already has an id updates its row instead of adding another.
        loaded.setUsableValue(BigDecimal.ONE);
        QTLineDetailDBService.saveOrUpdateLineDetail(Collections.singletonList(loaded));
        assertEquals(BigDecimal.ONE, QTLineDetailDBService.loadLineDetail(Collections.singleton(detail.getId()))
                .get(detail.getId()).getUsableValue());
    }

    @Test
    void rangeQueriesFilterOnUseOrGenerationDates() {
        DynamicObject row = QTTestData.detailRow(100L, 7L, 10L, "1", "0");
        // The generation period from day 20 to day 25 misses the window of days 2 to 3. The row's
        // use dates do overlap it, as the first query shows.
        row.set("genstartdate", day(20));
        row.set("genenddate", day(25));
        QTTestData.DETAILS.save(row);
        DateRange early = DateRange.range(day(2), day(3));

        // The use range alone matches. Requiring both ranges matches nothing, and accepting either
        // range matches again, also when the type list is given.
        assertEquals(1, QTLineDetailDBService.loadLineDetailDyn("id", 7L, null, early,
                QTLineDetailDBService.USE_RANGE_LIMIT, null).size());
        assertEquals(0, QTLineDetailDBService.loadLineDetailDyn("id", 7L, null, early,
                QTLineDetailDBService.USE_AND_GEN_RANGE_LIMIT, null).size());
        assertEquals(1, QTLineDetailDBService.loadLineDetailDyn("id", 7L, Arrays.asList(10L), early,
                QTLineDetailDBService.USE_OR_GEN_RANGE_LIMIT, null).size());
        // Any range query type other than the defined constants is refused.
        assertEquals("rangeQueryType can't be 9", assertThrows(IllegalArgumentException.class,
                () -> QTLineDetailDBService.loadLineDetailDyn("id", 7L, null, early, 9, null)).getMessage());
    }

    @Test
    void deletedDetailsAreKeptInTheHistory() {
        detail(100L, 7L, 10L, "1", "0");
        detail(101L, 7L, 10L, "1", "0");

        // Deleting 100 leaves only 101 active and copies 100 into wtp_qtlinedetailhis.
        QTLineDetailDBService.deleteByPK(Collections.singleton(100L));

        assertEquals(Collections.singleton(101L), QTLineDetailDBService.loadLineDetail(7L, Collections.singleton(10L), null, null)
                .stream().map(QTLineDetail::getId).collect(Collectors.toSet()));
        assertEquals(100L, new HRBaseServiceHelper("wtp_qtlinedetailhis").queryOriginalArray("id", null)[0].getLong("id"));
    }

    @Test
    void resignationRollsBackOnlyResignCarryDowns() {
        HRBaseServiceHelper records = QTCarryRecordDBService.QTCARRYRECORDSERVICE;
        // The record with carry method C is the one the resignation rollback removes; the one with
        // B is kept, as the asserts below show.
        long resign = records.save(carryDown(100L, "C")).getLong("id");
        long settle = records.save(carryDown(101L, "B")).getLong("id");
        DynamicObject first = QTTestData.detailRow(100L, 7L, 10L, "1", "0");
        first.set("carrydownrecord", resign);
        QTTestData.DETAILS.save(first);
        DynamicObject second = QTTestData.detailRow(101L, 7L, 10L, "1", "0");
        second.set("carrydownrecord", settle);
        QTTestData.DETAILS.save(second);

        // For file 7 this unlinks detail 100 from the C record by setting its link to 0, while its
        // usable 1 is kept. It deletes that record and leaves detail 101 and the B record as they
        // were.
        QTLineDetailDBService.resignRollBackQtLineDetail(Collections.singleton(7L));

        Map<Long, QTLineDetail> details = QTLineDetailDBService.loadLineDetail(Arrays.asList(100L, 101L));
        assertEquals(0L, (long) details.get(100L).getCarryDownRecordId());
        assertEquals(settle, (long) details.get(101L).getCarryDownRecordId());
        assertEquals(BigDecimal.ONE, details.get(100L).getUsableValue().stripTrailingZeros());
        List<Long> left = Arrays.stream(records.queryOriginalArray("id", null)).map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        assertEquals(Collections.singletonList(settle), left);
    }

    @Test
    void resignationUnlinksTheDetailFromItsDeletedCarryDown() {
        long resign = QTCarryRecordDBService.QTCARRYRECORDSERVICE.save(carryDown(100L, "C")).getLong("id");
        DynamicObject detail = QTTestData.detailRow(100L, 7L, 10L, "1", "0");
        detail.set("carrydownrecord", resign);
        QTTestData.DETAILS.save(detail);

        QTLineDetailDBService.resignRollBackQtLineDetail(Collections.singleton(7L));

        // After the rollback no detail row still points at the deleted record.
        assertEquals(0, QTTestData.DETAILS.queryOriginalArray("id", new QFilter("carrydownrecord", "=", resign).toArray()).length);
    }

    private static QTLineDetailSign sign(long detailId, String label, String value) {
        QTLineDetailSign sign = new QTLineDetailSign();
        sign.setDetailId(detailId);
        sign.setLabel(label);
        sign.setValue(value);
        return sign;
    }

    /**
     * Builds an unsaved carry-down record for a detail, and callers save it to get its id.
     */
    private static DynamicObject carryDown(long detailId, String carryMethod) {
        DynamicObject record = QTCarryRecordDBService.QTCARRYRECORDSERVICE.generateEmptyDynamicObject();
        record.set("qtlinedetail", detailId);
        record.set("carrymethod", carryMethod);
        return record;
    }
}
