/*
 * The deduction engine of the quota pools. Each entry of a bill takes its apply value from the
 * pooled details of its deduction rule's quota types whose use period meets the entry's period,
 * in the order the rule's comparators give: first from the details' usable values, then from what
 * they may overdraw. A frozen bill holds the value in the details' frozen values, a used bill in
 * their used values. One bill deal per bill records where the values went, so unfreezing or
 * refunding gives them back, and a new freeze or use of a bill that has a deal first gives back
 * what that deal held. The runtime forms work in the caller's QTRuntime and leave the flush to
 * it; the batch-number forms load the bill's pool into a runtime of their own and flush it when
 * every entry succeeded. A trial (real false) discards its runtime, so nothing of it is written.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.model.result.SBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度扣减服务
 */
public class QTDeductService {

    public static final String NO_DEDUCT_RULE = "NO_DEDUCT_RULE";
    public static final String QUOTA_NOT_ENOUGH = "QUOTA_NOT_ENOUGH";

    /**
     * 加载单据分录的扣减规则，key为扣减规则版本id
     */
    public static Map<Long, QTDeductRule> initDeductRule(List<BillApply> bills) {
        Set<Long> ruleIds = bills.stream().flatMap(bill -> bill.getEntryEntities().stream())
                .map(BillApplyEntry::getDeductionRuleId).collect(Collectors.toSet());
        return QTService.loadDeductRuleWithVId(ruleIds);
    }

    public static MBApplyRes frozen(BillApply bill, QTRuntime runtime, boolean bdExists) {
        return frozen(bill, runtime, true, bdExists);
    }

    /**
     * @param real false为试算，运行时被废弃，不会保存
     */
    public static MBApplyRes frozen(BillApply bill, QTRuntime runtime, boolean real, boolean bdExists) {
        return apply(bill, runtime, real, bdExists, DealStatus.FROZEN);
    }

    /**
     * 解冻：退回单据处理关系占用的额度；没有单据处理关系时无需处理
     */
    public static MBApplyRes unfrozen(QTBillDeal billDeal, QTRuntime runtime, BillApply bill) {
        if (billDeal != null) {
            giveBack(billDeal, runtime);
        }
        MBApplyRes res = new MBApplyRes(bill.getId());
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            res.getSbApplyResList().add(new SBApplyRes(entry.getEntryId(), true, null, null, null));
        }
        return res;
    }

    public static MBApplyRes frozen(String batchNum, BillApply bill) {
        return frozen(batchNum, bill, true);
    }

    public static MBApplyRes frozen(String batchNum, BillApply bill, boolean real) {
        QTRuntime runtime = newRuntime(batchNum, bill);
        return finish(runtime, apply(bill, runtime, real, runtime.getBDPkByBillId(bill.getId()) != null, DealStatus.FROZEN));
    }

    public static MBApplyRes unfrozen(String batchNum, BillApply bill) {
        QTRuntime runtime = newRuntime(batchNum, bill);
        return finish(runtime, unfrozen(runtime.loadBDByBillId(bill.getId(), true), runtime, bill));
    }

    /**
     * 使用：冻结过的单据先退回冻结的额度，再按使用扣减
     */
    public static MBApplyRes deduct(String batchNum, BillApply bill) {
        QTRuntime runtime = newRuntime(batchNum, bill);
        return finish(runtime, apply(bill, runtime, true, runtime.getBDPkByBillId(bill.getId()) != null, DealStatus.USED));
    }

    /**
     * 反使用：退回单据使用的额度
     */
    public static MBApplyRes refund(String batchNum, BillApply bill) {
        return unfrozen(batchNum, bill);
    }

    /**
     * A runtime of the bill's person holding the bill's rules and the details of their quota
     * types whose use period meets the bill's entries.
     */
    private static QTRuntime newRuntime(String batchNum, BillApply bill) {
        QTRuntime runtime = new QTRuntime(bill.getAttFileBoId(), new Date(), batchNum);
        Map<Long, QTDeductRule> ruleMap = initDeductRule(Collections.singletonList(bill));
        runtime.plusDeductRuleMap(ruleMap);
        Set<Long> qtTypeIds = ruleMap.values().stream().flatMap(rule -> rule.getDeductOrder().stream())
                .map(QTType::getId).collect(Collectors.toSet());
        Date start = null;
        Date end = null;
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            start = CheckUtils.getMinDate(start, entry.getStartDate());
            end = CheckUtils.getMaxDate(end, entry.getEndDate());
        }
        runtime.plusPool(QTLineDetailDBService.loadLineDetail(bill.getAttFileBoId(), qtTypeIds, start, end));
        return runtime;
    }

    private static MBApplyRes finish(QTRuntime runtime, MBApplyRes res) {
        res.correctFrozenResult();
        if (res.isAllSuccess()) {
            runtime.flushDB(true);
        } else {
            runtime.discard();
        }
        return res;
    }

    private static MBApplyRes apply(BillApply bill, QTRuntime runtime, boolean real, boolean bdExists, DealStatus state) {
        if (!real) {
            runtime.discard();
        }
        if (bdExists) {
            QTBillDeal oldDeal = runtime.loadBDByBillId(bill.getId(), true);
            if (oldDeal != null) {
                giveBack(oldDeal, runtime);
            }
        }
        QTBillDeal deal = new QTBillDeal();
        deal.setId(DB.genGlobalLongId());
        deal.setBillId(bill.getId());
        deal.setParentBillId(bill.getParentId());
        deal.setAttFileBoId(bill.getAttFileBoId());
        deal.setBatchNum(runtime.getBatchNum());
        deal.setApplyTime(runtime.getApplyTime());
        deal.setDealOperate(state.name());
        deal.setDealState(state.code);
        // 变更单与原单同属一条差异链
        DynamicObject parentDeal = bill.getParentId() == 0L ? null
                : QTDealRecordDBService.queryBDByBillId("chainid", bill.getParentId());
        deal.setChainID(parentDeal == null ? deal.getId() : parentDeal.getLong("chainid"));
        deal.setEntryDealList(new ArrayList<>(16));

        MBApplyRes res = new MBApplyRes(bill.getId());
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            res.getSbApplyResList().add(take(entry, runtime, deal, state));
        }
        runtime.addWaitStoreBillDeal(deal);
        return res;
    }

    /**
     * Takes the entry's value from the sorted pool, usable values first, then overdraft, and
     * records it in an entry deal of the deal; an entry the pool cannot cover changes nothing.
     */
    private static SBApplyRes take(BillApplyEntry entry, QTRuntime runtime, QTBillDeal deal, DealStatus state) {
        QTDeductRule rule = runtime.getQTDeductRule(entry.getDeductionRuleId());
        if (rule == null) {
            return new SBApplyRes(entry.getEntryId(), false, NO_DEDUCT_RULE, ResManager.loadKDString(
                    "扣减规则（%1$s）不存在。", "QTDeductService_1", "wtc-wtp-business", entry.getDeductionRuleId()), null);
        }
        List<Long> qtTypeIds = rule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());
        List<AffluentQTLineDetail> pool = runtime.getMergedSortDetailList(qtTypeIds, new DetailComparatorPackage(rule)).stream()
                .filter(ele -> ele.getSrc().isEffect() && WTCDateUtils.hasIntersectionLCRC(entry.getStartDate(),
                        entry.getEndDate(), ele.getSrc().getUseStartDate(), ele.getSrc().getUseEndDateDayLast()))
                .collect(Collectors.toList());
        BigDecimal rest = entry.getApplyValue();
        BigDecimal[] fromUsable = new BigDecimal[pool.size()];
        BigDecimal[] fromOd = new BigDecimal[pool.size()];
        for (int i = 0; i < pool.size(); i++) {
            fromUsable[i] = rest.min(pool.get(i).getSrc().getUsableValue().max(BigDecimal.ZERO));
            rest = rest.subtract(fromUsable[i]);
        }
        for (int i = 0; i < pool.size(); i++) {
            fromOd[i] = rest.min(pool.get(i).getSrc().getCanBeOdValue().max(BigDecimal.ZERO));
            rest = rest.subtract(fromOd[i]);
        }
        if (CheckUtils.isPositive(rest)) {
            return new SBApplyRes(entry.getEntryId(), false, QUOTA_NOT_ENOUGH, ResManager.loadKDString(
                    "可用额度不足，尚缺%1$s。", "QTDeductService_2", "wtc-wtp-business", rest.toPlainString()), null);
        }

        QTBillEntryDeal bed = new QTBillEntryDeal();
        bed.setId(DB.genGlobalLongId());
        bed.setPid(deal.getId());
        bed.setBillEntryId(entry.getEntryId());
        bed.setDeductRuleId(entry.getDeductionRuleId());
        bed.setApplyValue(entry.getApplyValue());
        bed.setApplyUnit(rule.getUnit());
        bed.setStartDate(entry.getStartDate());
        bed.setEndDate(entry.getEndDate());
        bed.setDetailList(new ArrayList<>(16));
        List<UsableQuotaInfo> retData = new ArrayList<>(16);
        for (int i = 0; i < pool.size(); i++) {
            BigDecimal value = fromUsable[i].add(fromOd[i]);
            if (!CheckUtils.isPositive(value)) {
                continue;
            }
            QTLineDetail detail = runtime.getDetail(pool.get(i).getSrc().getId());
            detail.setUsableValue(detail.getUsableValue().subtract(fromUsable[i]));
            detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(fromOd[i]));
            if (state == DealStatus.FROZEN) {
                detail.setFreezeValue(detail.getFreezeValue().add(value));
                detail.setFrozenOdValue(detail.getFrozenOdValue().add(fromOd[i]));
            } else {
                detail.setUsedValue(detail.getUsedValue().add(value));
                detail.setUseOdValue(detail.getUseOdValue().add(fromOd[i]));
            }
            QTBillEntryDealDetail bedd = new QTBillEntryDealDetail();
            bedd.setDeductSource(DeductSource.pool.name());
            bedd.setSeq(bed.getDetailList().size() + 1);
            bedd.setQtSummaryDetailId(detail.getId());
            bedd.setApplyValue(value);
            bed.getDetailList().add(bedd);
            retData.add(QTOuterParamUtils.parse2AffluentUsableQuotaInfo(pool.get(i), rule.getUnit()));
        }
        deal.getEntryDealList().add(bed);
        return new SBApplyRes(entry.getEntryId(), true, null, null, retData);
    }

    /**
     * Gives the values a deal holds back to its details, the overdrawn part to what they may
     * overdraw, and queues the deal for deletion.
     */
    private static void giveBack(QTBillDeal deal, QTRuntime runtime) {
        runtime.plusPoolByDetailID(deal.getEntryDealList().stream().flatMap(bed -> bed.getDetailList().stream())
                .map(QTBillEntryDealDetail::getQtSummaryDetailId).collect(Collectors.toSet()));
        boolean frozen = DealStatus.isFrozen(deal.getDealState());
        for (QTBillEntryDeal bed : deal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                QTLineDetail detail = runtime.getDetail(bedd.getQtSummaryDetailId());
                if (detail == null) {
                    continue;
                }
                BigDecimal value = bedd.getApplyValue();
                BigDecimal odValue;
                if (frozen) {
                    odValue = value.min(detail.getFrozenOdValue());
                    detail.setFreezeValue(detail.getFreezeValue().subtract(value));
                    detail.setFrozenOdValue(detail.getFrozenOdValue().subtract(odValue));
                } else {
                    odValue = value.min(detail.getUseOdValue());
                    detail.setUsedValue(detail.getUsedValue().subtract(value));
                    detail.setUseOdValue(detail.getUseOdValue().subtract(odValue));
                }
                detail.setCanBeOdValue(detail.getCanBeOdValue().add(odValue));
                detail.setUsableValue(detail.getUsableValue().add(value.subtract(odValue)));
            }
        }
        runtime.addWaitDelBillDealPk(deal.getId());
    }
}
