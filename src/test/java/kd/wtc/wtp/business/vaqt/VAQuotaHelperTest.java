/*
 * Tests VAQuotaHelper's freeze handling against quota data seeded into the in-memory store: each
 * request, built by req with one bill, is checked by its result code, error source and per-bill
 * message.
 */
package kd.wtc.wtp.business.vaqt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.MemoryStore;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtp.business.cumulate.trading.QTTestData;

class VAQuotaHelperTest {

    /**
     * Clearing first keeps rows left by an earlier test out of the store, so the quota seen is
     * only what the three calls below seed.
     */
    @BeforeEach
    void seed() {
        MemoryStore.clear();
        QTTestData.dealCodeRule();
        QTTestData.rule(1L, "D", Collections.emptyList(), 10L);
        QTTestData.detail(101L, 7L, 10L, "2", "0");
    }

    @Test
    void leaveBillsFreezeThroughTheBatchService() {
        // Asking 3 fails with code "B" and a message that 1 is still missing, so 2 is usable.
        FrozenResult res = VAQuotaHelper.handleFrozenApplyReq(req("FROZEN", "3")).get(0);
        assertEquals("B", res.getFrozenResult());
        assertEquals("10", res.getErrFrom());
        assertEquals("可用额度不足，尚缺1。", res.getBillFrozenResultList().get(0).getResultMsg());

        // The failed request left those 2 untouched, so asking exactly 2 succeeds with code "A".
        res = VAQuotaHelper.handleFrozenApplyReq(req("FROZEN", "2")).get(0);
        assertEquals("A", res.getFrozenResult());
        assertEquals(10L, res.getBillFrozenResultList().get(0).getEntryId());
        assertEquals(Boolean.TRUE, VAQuotaHelper.isExistsBedBill(Collections.singletonList(1L)).get(1L));
        // Any operation type other than FROZEN or UNFROZEN is rejected with this exact message.
        assertEquals("FrozenApplyReq only support operationType:FROZEN/UNFROZEN. but argument operationType us:USE",
                assertThrows(IllegalArgumentException.class, () -> VAQuotaHelper.handleFrozenApplyReq(req("USE", "1")))
                        .getMessage());
    }

    private static FrozenApplyReq req(String operateType, String value) {
        FrozenApplyReq req = new FrozenApplyReq();
        req.setOperateType(operateType);
        req.setBillApplyList(Collections.singletonList(QTTestData.bill(1L, 7L, 1L, value)));
        return req;
    }
}
