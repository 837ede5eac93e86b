/*
 * Runs the quota runtime against the in-memory store. Rows are seeded through QTTestData. A
 * QTRuntime for attendance file 7 collects pooled details, deals waiting to be stored and dirty
 * bill packages, and the static flush writes them out. Each assertion then reads the stored rows
 * back. The evacuation tests drive QTBillOuterService to move a deal's deduction from a replaced
 * detail onto a replacement, and the last test expects that move to be refused for a target detail
 * whose busstatus is "1" rather than the seeded "0".
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.cumulate.trading.QTTestData.day;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.deals;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.detail;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

class QTRuntimeTest {

    /**
     * Entry-deal rows are queried by pid, the deal id, to read which detail each stored deduction
     * points at.
     */
    private final HRBaseServiceHelper entryDeals = new HRBaseServiceHelper("wtp_qtbillentrydeal");

    @BeforeEach
    void clearStore() {
        // The store is shared and static, so it is cleared before each test; the tests reuse ids
        // such as 100 and 200.
        MemoryStore.clear();
    }

    @Test
    void flushSavesDirtyDetailsUnderTheirOriginalIdsAndDropsEmptyUsedDeals() {
        // Detail 100 of file 7 and quota type 10, with 5 usable and nothing to overdraw.
        detail(100L, 7L, 10L, "5", "0");
        QTRuntime runtime = new QTRuntime(7L, new Date(), "B1");
        runtime.plusPoolByDetailID(Collections.singleton(100L));
        QTLineDetail detail = runtime.getDetail(100L);
        // The original id is recorded before the id is changed to 900, and the assertions expect
        // flush to write back to row 100, not a new row 900.
        detail.rememberOriginalId();
        detail.setId(900L);
        detail.setFreezeValue(new BigDecimal("2"));
        // The deal names detail 900, yet the assertion on the entry-deal row expects 100 to be
        // stored.
        runtime.addWaitStoreBillDeal(deal(1L, DealStatus.FROZEN, 900L, "2"));
        QTBillDeal empty = deal(2L, DealStatus.USED, 900L, "1");
        // A used deal left with no entries; the test expects no deal row for bill 2 after the
        // flush.
        empty.getEntryDealList().clear();
        runtime.addWaitStoreBillDeal(empty);
        // Bill 3 has no deal at all, and the test expects only bill 1's package to be stored.
        runtime.addDirtyBillApplyPackage(Arrays.asList(QTTestData.bill(1L, 7L, 1L, "2"), QTTestData.bill(3L, 7L, 1L, "2")));

        QTRuntime.flush(Collections.singletonList(runtime));
        // The used packages are flushed after the static flush, from the runtime's own dirty list.
        runtime.flushUsedPackage(runtime.getDirtyBillApplyPackage());

        // value() strips trailing zeros, so 2 compares equal whatever scale the stored decimal
        // has.
        assertEquals(new BigDecimal("2"), value(100L, "freezevalue"));
        assertEquals(100L, entryDeals.queryOriginalOne("entryentity.qtsummarydetail",
                new QFilter("pid", "=", 1L).toArray()).getLong("entryentity.qtsummarydetail"));
        assertEquals(1, deals(1L));
        assertEquals(0, deals(2L));
        DynamicObject[] packages = new HRBaseServiceHelper("wtp_qtbillapplypackage").queryOriginalArray("billid", null);
        assertEquals(1, packages.length);
        assertEquals(1L, packages[0].getLong("billid"));
    }

    @Test
    void extraQuotaWaitsForItsDetailAndADiscardedRuntimeWritesNothing() {
        detail(100L, 7L, 10L, "5", "0");
        QTRuntime runtime = new QTRuntime(7L, new Date(), "B1");
        QTLineDetail extra = new QTLineDetail();
        extra.setUsableValue(new BigDecimal("2"));
        // The extra slot is keyed by detail id 100 and registered before the detail is pooled; the
        // test expects the pooled detail to report its usable value as the extra value.
        runtime.setExtraSlotMap(Collections.singletonMap(100L, extra));
        runtime.plusPoolByDetailID(Collections.singleton(100L));
        assertEquals(new BigDecimal("2"), runtime.getUnSortDetailList(10L).get(0).getExtraValue());

        runtime.getDetail(100L).setUsableValue(BigDecimal.ONE);
        // After discard, flushDB(true) is expected to leave the stored usable value at 5, not the
        // 1 set in memory.
        runtime.discard();
        runtime.flushDB(true);
        assertEquals(new BigDecimal("5"), value(100L, "usablevalue"));
    }

    @Test
    void evacuationMovesDeductionsOfReplacedDetailsOntoTheNewOnes() {
        detail(100L, 7L, 10L, "5", "0");
        // An unsaved replacement with the same file, type and 5 usable over days 1 to 31.
        QTLineDetail replacement = new QTLineDetail();
        replacement.setId(200L);
        replacement.setNumber("N200");
        replacement.setAttFileBoId(7L);
        replacement.setQtTypeId(10L);
        replacement.setUsableValue(new BigDecimal("5"));
        replacement.setUseStartDate(day(1));
        replacement.setUseEndDate(day(31));
        QTBillDeal deal = deal(1L, DealStatus.FROZEN, 100L, "2");
        QTRuntime runtime = new QTRuntime(7L, new Date(), "B2");

        // Arguments are the deals, the new details, the ids being replaced, an empty set, the
        // runtime and null. The expected result moves the 2 deducted onto 200, so usable becomes 5
        // - 2 = 3. Row 100 is removed, one history row is written, and the deal takes the
        // runtime's batch B2.
        QTBillOuterService.evacuation(Collections.singletonList(deal), new ArrayList<>(Arrays.asList(replacement)),
                new HashSet<>(Collections.singleton(100L)), new HashSet<>(), runtime, null);
        QTRuntime.flush(Collections.singletonList(runtime));

        assertEquals(200L, deal.getEntryDealList().get(0).getDetailList().get(0).getQtSummaryDetailId());
        assertEquals(new BigDecimal("2"), value(200L, "freezevalue"));
        assertEquals(new BigDecimal("3"), value(200L, "usablevalue"));
        assertNull(QTTestData.stored(100L));
        assertEquals(1, new HRBaseServiceHelper("wtp_qtlinedetailhis").queryOriginalArray("id", null).length);
        assertEquals("B2", QTTestData.DEALS.loadSingle(1L).getString("batchnum"));
    }

    @Test
    void evacuationOfAStoredDealStoresItsEntryOnTheNewDetail() {
        detail(100L, 7L, 10L, "5", "0");
        // A first runtime stores deal 1 against detail 100 under batch B1, so the evacuation below
        // works on a deal read back from the store.
        QTRuntime first = new QTRuntime(7L, new Date(), "B1");
        first.addWaitStoreBillDeal(deal(1L, DealStatus.FROZEN, 100L, "2"));
        QTRuntime.flush(Collections.singletonList(first));
        // The replacement is parsed from an unsaved row, the same way a stored detail is read.
        QTLineDetail replacement = QTLineDetailDBService.parseFromDyn(QTTestData.detailRow(200L, 7L, 10L, "5", "0"));
        QTRuntime runtime = new QTRuntime(7L, new Date(), "B2");

        QTBillOuterService.evacuation(Collections.singletonList(QTDealRecordDBService.loadBDByBillId(1L, true)),
                new ArrayList<>(Arrays.asList(replacement)), new HashSet<>(Collections.singleton(100L)), new HashSet<>(), runtime, null);
        QTRuntime.flush(Collections.singletonList(runtime));

        assertEquals(200L, entryDeals.queryOriginalOne("entryentity.qtsummarydetail",
                new QFilter("pid", "=", 1L).toArray()).getLong("entryentity.qtsummarydetail"));
    }

    @Test
    void aDeductionMayNotMoveOntoALostDetail() {
        QTLineDetail lost = new QTLineDetail();
        lost.setNumber("N200");
        lost.setBusstatus("1");

        // The deal deducts from 200, and the map gives 200 a detail with busstatus "1"; the
        // message is expected to carry its number N200.
        KDBizException e = assertThrows(KDBizException.class, () -> QTBillOuterService.doEvacuationForEmptyLine(
                Collections.singletonList(deal(1L, DealStatus.FROZEN, 200L, "2")), Collections.singletonMap(200L, lost)));
        assertEquals("不允许将已被使用的定额明细[编码=N200]设置为失效。", e.getMessage());
    }

    /**
     * A deal of bill {@code id} (deal id the same) over days 2 to 3 taking the value from one detail.
     */
    static QTBillDeal deal(long id, DealStatus state, long detailId, String value) {
        // One deduction line from the pool source against the given detail; the line and its entry
        // carry the same apply value.
        QTBillEntryDealDetail bedd = new QTBillEntryDealDetail();
        bedd.setDeductSource(DeductSource.pool.name());
        bedd.setQtSummaryDetailId(detailId);
        bedd.setApplyValue(new BigDecimal(value));
        QTBillEntryDeal bed = new QTBillEntryDeal();
        bed.setPid(id);
        bed.setApplyValue(new BigDecimal(value));
        bed.setStartDate(day(2));
        bed.setEndDate(day(3));
        bed.setDetailList(new ArrayList<>(Arrays.asList(bedd)));
        QTBillDeal deal = new QTBillDeal();
        deal.setId(id);
        deal.setBillId(id);
        // The numeric code of the state is stored, not the enum itself.
        deal.setDealState(state.code);
        deal.setEntryDealList(new ArrayList<>(Arrays.asList(bed)));
        return deal;
    }
}
