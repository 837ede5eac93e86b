/*
 * Covers three parts of the outer services against seeded data. The data is attendance file 7 for
 * employee 70, quota type 10 named 年假 with generation type A, and type 20 with generation type B,
 * with one detail of each type for the file. The index query writes sums and detail ids back into
 * its request object. The resignation-trial helper builds task parameters, and
 * QTDealRecordConverter turns bill deals into stored objects and back.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.cumulate.trading.QTTestData.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;

/**
 * The person-home index query, the resignation-trial parameters and the bill-deal conversion.
 */
class QTLineDetailOuterServiceTest {

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        save("wtp_attfilebase", "id", 7L, "employee", 70L);
        save("wtp_qttype", "id", 10L, "name", "年假", "gentype", "A");
        save("wtp_qttype", "id", 20L, "gentype", "B");
        DynamicObject detail = QTTestData.detailRow(100L, 7L, 10L, "3", "0");
        // Detail 100 points to quota detail 500 for both its own and usable values, and 500 points
        // to attendance item 600. Detail 101 has no such link.
        detail.set("ownvalueid", save("wtte_quotadetail", "id", 500L, "attitemvid", 600L));
        detail.set("usablevalueid", 500L);
        QTTestData.DETAILS.save(detail);
        QTTestData.detail(101L, 7L, 20L, "1", "0");
    }

    @Test
    void indexQuerySumsTheValuesOfTheIndexItemsPerIndex() {
        // Item 600 belongs to item bo 60, which index 1 asks for, so detail 100, quota detail 500,
        // item 600 and bo 60 form the chain that ties the detail to index 1.
        save("wtbd_attitem", "id", 600L, "boid", 60L);
        QuotaIndexQueryDto req = new QuotaIndexQueryDto();
        req.setEmployeeId(70L);
        req.setStartDate(day(2));
        req.setEndDate(day(3));
        // The name pattern 年% matches type 10's name.
        req.setQuotaName("年%");
        Map<Long, List<Long>> items = new HashMap<>();
        items.put(1L, Collections.singletonList(60L));
        req.setIndexIdAndAttItemIdListMap(items);

        QTLineDetailOuterService.queryByQuotaIndexQueryDto(req);

        assertEquals(new BigDecimal("6"), req.getIndexIdAndValueMap().get(1L).stripTrailingZeros());
        assertEquals(Collections.singleton(100L), req.getIndexIdAndQuotaDetailIdListMap().get(1L));
        req.setEmployeeId(null);
        // Querying by file bo id instead of employee id finds the same detail.
        req.setQueryByFileBoId(true);
        req.setEmployeeFileBoIdList(Collections.singletonList(7L));
        QTLineDetailOuterService.queryByQuotaIndexQueryDto(req);
        assertEquals(Collections.singleton(100L), req.getIndexIdAndQuotaDetailIdListMap().get(1L));
        req.setStartDate(null);
        // Without a start date the query fills in no values.
        QTLineDetailOuterService.queryByQuotaIndexQueryDto(req);
        assertTrue(req.getIndexIdAndValueMap().isEmpty());
    }

    @Test
    void resignTrialRecalculatesTheTypesInUseOnTheResignDay() {
        DynamicObject plan = new HRBaseServiceHelper("wtp_accountplan").generateEmptyDynamicObject();
        // An account plan of type C marked as default is the plan the trial parameters pick up as
        // planId.
        plan.set("accounttype", "C");
        plan.set("isdefault", true);
        long planId = new HRBaseServiceHelper("wtp_accountplan").save(plan).getLong("id");

        // Both details are in use on day 15. Type 10, generation A, goes under qttype and type 20,
        // generation B, under dyqttype, and the resign day is formatted as a date-time string.
        WTCTaskParam param = ResignTrialHelper.getInstance().genResignTrialTaskParam(day(15),
                Collections.singletonList(new WTCTaskCalShardingDetail(7L)));

        assertEquals(Collections.singletonList(10L), param.getParams().get("qttype"));
        assertEquals(Collections.singletonList(20L), param.getParams().get("dyqttype"));
        assertEquals("2024-01-15 00:00:00", param.getParams().get("departDate"));
        assertEquals(planId, param.getParams().get("planId"));
        assertTrue(param.isTrialTask());
        // File 8 has no details, so no task parameter is built.
        assertNull(ResignTrialHelper.getInstance().genResignTrialTaskParam(day(15),
                Collections.singletonList(new WTCTaskCalShardingDetail(8L))));
    }

    @Test
    void billDealsConvertBothWays() {
        QTBillDeal deal = QTRuntimeTest.deal(1L, DealStatus.FROZEN, 100L, "2");
        QTBillEntryDeal bed = deal.getEntryDealList().get(0);
        bed.setDeductRuleId(3L);

        // Each converter pair maps an entry deal to a stored object and back. The round trip keeps
        // the parent id, deduction rule, summary detail id and apply value.
        QTBillEntryDeal back = QTDealRecordConverter.parse2BED(QTDealRecordConverter.parse2BED(bed, false));
        // Passing true writes the deal as the history entity wtp_qtbilldealhis, as the last assert
        // checks.
        QTBillDeal backDeal = QTDealRecordConverter.parse2BD(QTDealRecordConverter.parse2BD(deal, true));

        assertEquals(Arrays.asList(1L, 3L, 100L), Arrays.asList(back.getPid(), back.getDeductRuleId(),
                back.getDetailList().get(0).getQtSummaryDetailId()));
        assertEquals(new BigDecimal("2"), back.getDetailList().get(0).getApplyValue());
        assertEquals(DealStatus.FROZEN.code, backDeal.getDealState());
        assertEquals("wtp_qtbilldealhis", QTDealRecordConverter.parse2BD(deal, true).getDataEntityType().getName());
    }
}
