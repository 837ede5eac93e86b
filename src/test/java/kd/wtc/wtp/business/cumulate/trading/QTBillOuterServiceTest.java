/*
 * Exercises QTBillOuterService against an in-memory store seeded with one deduction rule and two
 * quota details for attendance file 7. Detail 102 of type 10 has 3 usable and 1 overdraftable, and
 * detail 101 of type 20 has 2 usable. Apply requests built by QTTestData freeze, use, refund and
 * unfreeze bill values. Each test reads the stored detail columns and the number of saved bill
 * deals to see what was persisted. The query tests sum usable amounts for a rule within a date
 * window and scale them by an item or system accuracy.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.bill;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.day;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.deals;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.detail;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.req;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class QTBillOuterServiceTest {

    @BeforeEach
    void seed() {
        // Clearing the store first means each test starts from only the rows seeded here.
        MemoryStore.clear();
        QTTestData.dealCodeRule();
        // rule 1 deducts type 10 before type 20
        QTTestData.rule(1L, "D", Collections.singletonList("A:A"), 10L, 20L);
        detail(101L, 7L, 20L, "2", "0");
        detail(102L, 7L, 10L, "3", "1");
    }

    @Test
    void batchFreezeTakesUsableInRuleOrderThenOverdraftAndSaves() {
        // Freezing 6 takes all usable value first, 3 from detail 102 and then 2 from 101. Only
        // after that does it take 1 from 102's overdraft, so 102 freezes 4 and 101 freezes 2.
        List<QTApplyResult> res = QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "6")));

        assertEquals("A", res.get(0).getFrozenResult());
        assertEquals(new BigDecimal("4"), value(102L, "freezevalue"));
        assertEquals(BigDecimal.ZERO, value(102L, "usablevalue"));
        assertEquals(BigDecimal.ONE, value(102L, "frozenodvalue"));
        assertEquals(BigDecimal.ZERO, value(102L, "canbeodvalue"));
        assertEquals(new BigDecimal("2"), value(101L, "freezevalue"));
        assertEquals(1, deals(1L));
    }

    @Test
    void aFreezeBeyondThePoolFailsItsPersonAndSavesNothing() {
        // The pool holds 3 + 2 usable plus 1 overdraft, so freezing 7 falls 1 short. The second
        // bill of the same person then fails too, and no value or deal is stored.
        List<QTApplyResult> res = QTBillOuterService.batchHandleApplyReqForeach(
                req("FROZEN", bill(1L, 7L, 1L, "7"), bill(2L, 7L, 1L, "1")));

        assertEquals("B", res.get(0).getFrozenResult());
        assertEquals(QTDeductService.QUOTA_NOT_ENOUGH, res.get(0).getErrCode());
        assertEquals("可用额度不足，尚缺1。", res.get(0).getErrMsg());
        assertEquals("PRE_BILL_FAIL", res.get(1).getErrCode());
        assertEquals(new BigDecimal("3"), value(102L, "usablevalue"));
        assertEquals(0, deals(1L));
    }

    @Test
    void aLockedPersonFailsEveryEntry() {
        // Registering a running key for person 7 under the QT_TIE task category makes the service
        // find that person busy.
        TaskConcurrencyCtrlHelper lock = TaskConcurrencyCtrlHelper.getInstance();
        lock.getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(7L), 1L, 1L);
        try {
            QTApplyResult res = QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "1"))).get(0);
            assertEquals("CONCURRENT_FAIL", res.getErrCode());
            assertEquals(10L, res.getQtBillApplyResList().get(0).getEntryId());
        } finally {
            // The key is removed in finally so that it does not stay registered when an assertion
            // fails.
            lock.deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(1L));
        }
    }

    @Test
    void refreezeGivesBackTheOldDealAndUnfreezeGivesBackAll() {
        QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "6")));
        // Freezing the same bill again first gives back the earlier 6 and then takes 1 from 102's
        // usable 3. That leaves 2 usable and the overdraft of 1 untouched, and the bill still has
        // a single deal.
        QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "1")));
        assertEquals(new BigDecimal("2"), value(102L, "usablevalue"));
        assertEquals(BigDecimal.ONE, value(102L, "canbeodvalue"));
        assertEquals(BigDecimal.ZERO, value(101L, "freezevalue"));
        assertEquals(1, deals(1L));

        // Unfreezing gives back the remaining frozen value and removes the bill's deal.
        assertEquals("A", QTBillOuterService.batchHandleApplyReqForeach(req("UNFROZEN", bill(1L, 7L, 1L, "1")))
                .get(0).getFrozenResult());
        assertEquals(new BigDecimal("3"), value(102L, "usablevalue"));
        assertEquals(BigDecimal.ZERO, value(102L, "freezevalue"));
        assertEquals(0, deals(1L));
    }

    @Test
    void trialFreezeAnswersButSavesNothing() {
        // A trial freeze of 2 is covered by detail 102 alone, so the result lists one detail, but
        // no value or deal is stored.
        QTApplyResult res = QTBillOuterService.batchHandleApplyReqForeach(req("TRYFROZEN", bill(1L, 7L, 1L, "2"))).get(0);

        assertEquals("A", res.getFrozenResult());
        assertEquals(1, ((List<?>) res.getQtBillApplyResList().get(0).getRetData()).size());
        assertEquals(BigDecimal.ZERO, value(102L, "freezevalue"));
        assertEquals(0, deals(1L));
    }

    @Test
    void batchRejectsBillsWithoutDatesAndOtherOperations() {
        BillApply noDates = bill(1L, 7L, 1L, "1");
        noDates.getEntryEntities().get(0).setStartDate(null);
        // A bill entry without a start date is rejected with an exception, not returned as a
        // failed per-person result.
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", noDates)))
                .getMessage().startsWith("no application time available :"));
        // The batch path refuses USE with an exception that names the operation type.
        assertEquals("not support operateType:USE", assertThrows(IllegalArgumentException.class,
                () -> QTBillOuterService.batchHandleApplyReqForeach(req("USE", bill(1L, 7L, 1L, "1")))).getMessage());
        // the lock taken for the failed call is released
        assertEquals("A", QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "1")))
                .get(0).getFrozenResult());
    }

    @Test
    void perBillApplyFreezesUsesAndRefunds() {
        // The per-bill path supports USE and DISUSE as well. Freezing 4 takes 3 usable from 102
        // and 1 usable from 101, so no overdraft is needed, and USE turns those frozen amounts
        // into used ones.
        QTBillOuterService.handleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "4")));
        QTBillOuterService.handleApplyReqForeach(req("USE", bill(1L, 7L, 1L, "4")));
        assertEquals(BigDecimal.ZERO, value(102L, "freezevalue"));
        assertEquals(new BigDecimal("3"), value(102L, "usedvalue"));
        assertEquals(BigDecimal.ONE, value(101L, "usedvalue"));

        // Refunding the used bill puts 1 back on 101's usable, giving 2. It also clears 102's used
        // value and deletes the deal.
        QTApplyResult res = QTBillOuterService.handleApplyReqForeach(req("DISUSE", bill(1L, 7L, 1L, "4"))).get(0);
        assertEquals("A", res.getFrozenResult());
        assertEquals(new BigDecimal("2"), value(101L, "usablevalue"));
        assertEquals(BigDecimal.ZERO, value(102L, "usedvalue"));
        assertEquals(0, deals(1L));
    }

    @Test
    void usableQuerySumsTheRuleTypesInTheWindowWithTheSourceBillsFrozenValue() {
        // Detail 103 is of type 30, which the rule does not cover. Detail 104 only becomes usable
        // on day 10, after the window, so neither counts.
        detail(103L, 7L, 30L, "9", "0");
        DynamicObject late = QTTestData.detailRow(104L, 7L, 10L, "9", "0");
        late.set("usestartdate", day(10));
        QTTestData.DETAILS.save(late);
        // Detail 102 is saved again with its usable value tied to an attendance item of accuracy
        // 2, which is why the sums below have two decimals.
        quotaItem(102L, 2);
        // After freezing 4, detail 102 has 0 usable and 101 has 1, so usable is 1.00. The
        // overdraft of 1.00 is untouched, and bill 1, the parent id, has 4.00 frozen.
        QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "4")));

        UsableQuotaQueryReq req = new UsableQuotaQueryReq();
        req.setAttFileBoId(7L);
        req.setParentId(1L);
        req.setStartDate(day(2));
        req.setEndDate(day(3));
        // Rule 99 does not exist, and its result comes back with no unit and zero usable instead
        // of failing.
        req.setDeductionRuleIds(Arrays.asList(1L, 99L));
        List<UsableQuotaQueryResult> res = QTBillOuterService.handleQueryReq(req).getResult();

        assertEquals("A", res.get(0).getUnit());
        assertEquals(new BigDecimal("1.00"), res.get(0).getUsable());
        assertEquals(new BigDecimal("1.00"), res.get(0).getCanBeOverdraft());
        assertEquals(new BigDecimal("4.00"), res.get(0).getSrcBillFrozen());
        assertEquals(10L, res.get(0).getUseableQuotaInfos().get(0).getQtTypeId());
        assertEquals(2, res.get(0).getUseableQuotaInfos().size());
        assertEquals(null, res.get(1).getUnit());
        assertEquals(BigDecimal.ZERO, res.get(1).getUsable());
    }

    @Test
    void usableQueryWithoutDatesCountsDetailsUsableToday() {
        DynamicObject today = QTTestData.detailRow(105L, 7L, 10L, "4", "0");
        // Only detail 105's use period reaches today, so the seeded details are left out and the
        // sum is its 4.
        today.set("useenddate", WTCDateUtils.getZeroDate(new Date()));
        QTTestData.DETAILS.save(today);
        UsableQuotaQueryReq req = new UsableQuotaQueryReq();
        req.setAttFileBoId(7L);
        req.setDeductionRuleIds(Collections.singletonList(1L));

        assertEquals(new BigDecimal("4"), QTBillOuterService.handleQueryReq(req).getResult().get(0).getUsable());
    }

    @Test
    void usableQueryScalesByTheStoredSystemAccuracyAndRounding() {
        detail(103L, 7L, 10L, "0.25", "0");
        long org = RequestContext.get().getOrgId();
        // The stored system parameters set one decimal place and DOWN rounding, so 3 + 2 + 0.25 =
        // 5.25 is cut to 5.2.
        save("bos_appparam", "appid", "wtbs", "org", org, "paramkey", "accuracy", "paramvalue", 1);
        save("bos_appparam", "appid", "wtbs", "org", org, "paramkey", "roundingmode", "paramvalue", "DOWN");
        UsableQuotaQueryReq req = new UsableQuotaQueryReq();
        req.setAttFileBoId(7L);
        req.setStartDate(day(2));
        req.setEndDate(day(3));
        req.setDeductionRuleIds(Collections.singletonList(1L));

        assertEquals(new BigDecimal("5.2"), QTBillOuterService.handleQueryReq(req).getResult().get(0).getUsable());
    }

    @Test
    void usableQueryRejectsAnUnknownUnit() {
        // Rule 2 has unit X and an empty unit list, and the query refuses that unit.
        QTTestData.rule(2L, "X", Collections.emptyList(), 10L);
        UsableQuotaQueryReq req = new UsableQuotaQueryReq();
        req.setAttFileBoId(7L);
        req.setDeductionRuleIds(Collections.singletonList(2L));

        assertEquals("can not support qtUnit: X", assertThrows(IllegalStateException.class,
                () -> QTBillOuterService.handleQueryReq(req)).getMessage());
    }

    @Test
    void billDealExistsOnlyWithAppliedValues() {
        QTBillOuterService.batchHandleApplyReqForeach(req("FROZEN", bill(1L, 7L, 1L, "1")));

        // Only bill 1 has been frozen, so only it maps to true. Bill 2 maps to false, and an empty
        // id list gives an empty map.
        assertEquals(Boolean.TRUE, QTBillOuterService.isExistsBedBill(Arrays.asList(1L, 2L)).get(1L));
        assertEquals(Boolean.FALSE, QTBillOuterService.isExistsBedBill(Arrays.asList(1L, 2L)).get(2L));
        assertTrue(QTBillOuterService.isExistsBedBill(Collections.emptyList()).isEmpty());
    }

    /**
     * The usable value of the detail comes from a quota detail whose attendance item has the accuracy.
     */
    private static void quotaItem(long detailId, int accuracy) {
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject item = items.generateEmptyDynamicObject();
        item.set("dataaccuracy", accuracy);
        HRBaseServiceHelper quotaDetails = new HRBaseServiceHelper("wtte_quotadetail");
        DynamicObject quotaDetail = quotaDetails.generateEmptyDynamicObject();
        // The accuracy is reached through the detail's usablevalueid to the quota detail, then
        // through its attitemvid to the item, so both links are set here.
        quotaDetail.set("attitemvid", items.save(item).getLong("id"));
        DynamicObject detail = QTTestData.detailRow(detailId, 7L, 10L, "3", "1");
        detail.set("usablevalueid", quotaDetails.save(quotaDetail).getLong("id"));
        QTTestData.DETAILS.save(detail);
    }
}
