/*
 * Serves outside callers of the quota pools. It freezes, unfreezes, uses and refunds bill
 * applications, moves recorded bill deductions onto replacement details, and answers usable-quota
 * queries. batchHandleApplyReqForeach loads every person's details once into per-person QTRuntime
 * objects, runs each bill through QTDeductService, then flushes the runtimes that did not fail in
 * one transaction. handleApplyReqForeach instead hands each bill to QTDeductService on its own.
 * Both guard the persons with a TaskConcurrencyCtrlHelper ticket, except for trial freezes.
 * Queries first bulk-load into a BatchQueryContext in batchLoad, then sum and scale per deduction
 * rule in computeSingleResult, while evacuation and doEvacuationForEmptyLine share deductApplyVaue
 * to re-apply stored deduction values.
 */
package kd.wtc.wtp.business.cumulate.trading;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.cumulate.QuotaDisplayExtPlugin;
import kd.sdk.wtc.wtp.business.cumulate.SetScaleQuotaEventArgs;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.QTBillApplyResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.BatchQueryContext;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTSemiAtomApplyResponse;

/**
 * 定额单据对外服务
 */
public class QTBillOuterService {
    private static final Log LOG = LogFactory.getLog(QTBillOuterService.class);

    /**
     * DAO on "wtte_quotadetail". queryAttItem uses it to map quota detail ids to their attitemvid.
     * It is public static and shared by every caller.
     */
    public static final HRBaseServiceHelper quotaItemDetailDao = new HRBaseServiceHelper("wtte_quotadetail");

    /**
     * DAO on "wtbd_attitem". queryAttItem reads the dataaccuracy of the items reached through
     * quotaItemDetailDao.
     */
    public static final HRBaseServiceHelper attItemDetailDao = new HRBaseServiceHelper("wtbd_attitem");

    /**
     * Deduct-type markers passed to deductApplyVaue. They only decide which overdraft counter
     * receives the part covered by canBeOdValue. Any value other than FROZEN_OP or INVALID_OP
     * lands in the use overdraft counter.
     */
    private static final String USE_OP = "use";
    private static final String FROZEN_OP = "frozen";
    private static final String INVALID_OP = "invalid";

    private static String countField = "id,qttype,qttype.id,ownvalue,canbeodvalue,usablevalue,freezevalue,usedvalue,invalidvalue,frozenodvalue,useodvalue,invalidodvalue,usestartdate,useenddate,genstartdate,genenddate,createtime";

    // 获取batchNum
    private static String[] genBatchNum(int count) {
        // A count of zero or less returns an empty array without calling the code rule service, so
        // callers must not index into it when there is nothing to number.
        if (count <= 0) {
            return new String[0];
        }

        // Asks the code rule for count numbers in one call, with a fresh "wtp_qtbilldeal" object
        // and the current request org id as context. Callers consume the array by position, one
        // number per person or per bill.
        return CodeRuleServiceHelper.getBatchNumber("wtp_qtbilldeal", BusinessDataServiceHelper.newDynamicObject("wtp_qtbilldeal"), String.valueOf(RequestContext.get().getOrgId()), count);
    }


    /**
     * 批量处理单据申请，所有人的明细一次性加载，处理完后统一保存
     * @param req 请求数据
     * @return 结果
     */
    public static List<QTApplyResult> batchHandleApplyReqForeach(QTApplyReq req) {
        // The request is serialized only when debug is on. IgnoreErrorGetter keeps a throwing
        // getter from breaking the log call.
        if (LOG.isDebugEnabled()) {
            LOG.debug("batchHandleApplyReqForeach start req {}", JSON.toJSONString(req, SerializerFeature.IgnoreErrorGetter));
        }
        // operateType decides both the locking and the branch in the loop. This method accepts
        // only FROZEN, TRYFROZEN and UNFROZEN; any other value throws inside the loop, and the
        // lock is still released in finally.
        final String operateType = req.getOperateType();
        List<QTApplyResult> resList = new ArrayList<QTApplyResult>(req.getBillApplyList().size());

        int idx = 0;

        // The ticket identifies this call to TaskConcurrencyCtrlHelper. The finally block deletes
        // by this id, so the ticket is created before the try.
        long ticket = DB.genGlobalLongId();
        try {
            // 被操作的boId列表
            List<Long> wantHandleBoSet = req.getBillApplyList().stream().map(BillApply::getAttFileBoId).distinct().collect(Collectors.toList());

            // 已经被锁住的人，他们请求过来必须直接返回失败
            Set<Long> canNotHandleBo = WTCCollections.modifiableEmptySet();
            // 非试算才加锁，因为不做更新，不影响实际流程
            if (!"TRYFROZEN".equals(operateType)) {
                // Returns those boIds of this request that are already held under QT_TIE; their
                // bills fail with CONCURRENT_FAIL below. For TRYFROZEN this call is skipped and
                // the set stays empty, so trial freezes are never blocked.
                canNotHandleBo = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), wantHandleBoSet, ticket, ticket);
            }

            List<BillApply> mainBills = req.getBillApplyList();
            // Rules are keyed by deduction rule id. getQFilterByBills reads them to collect the qt
            // types and the date window used for the pool load.
            Map<Long, QTDeductRule> qTDeductRulemap = QTDeductService.initDeductRule(mainBills);
            Set<Long> attFileBoids = mainBills.stream().map(BillApply::getAttFileBoId).collect(Collectors.toSet());
            List<Long> billids = mainBills.stream().map(e -> e.getId()).collect(Collectors.toList());
            Set<Long> qtTypeIdSet = Sets.newHashSetWithExpectedSize(16);
            // qtTypeIdSet is filled as a side effect of this call. It must be complete before
            // loadPoolBatch reads it two lines below.
            QFilter qFilter = getQFilterByBills(mainBills, qTDeductRulemap, qtTypeIdSet);
            // Null means no bill entry gave both a start and an end date. The whole batch is then
            // rejected before any pool is loaded.
            if (qFilter == null) {
                throw new IllegalArgumentException("no application time available :" + JSON.toJSONString(mainBills, SerializerFeature.IgnoreErrorGetter));
            }
            // One query serves all persons. The details are then regrouped by person, so each
            // runtime holds only its own pool.
            List<QTPool> qtPools = QTLineDetailDBService.loadPoolBatch(attFileBoids, qtTypeIdSet, qFilter);
            Map<Long, List<QTLineDetail>> detailMap = qtPools.stream().flatMap(e -> e.getLineDetailList().stream()).collect(Collectors.groupingBy(QTLineDetail::getAttFileBoId));
            // 解冻的话需要多加载一个 QTBillEntryDeal
            boolean isLoadBillEntryDeal = "UNFROZEN".equals(operateType);
            // Entry deals are loaded only for UNFROZEN, which hands the QTBillDeal itself to
            // QTDeductService.unfrozen. The freeze branches only test whether a deal exists for
            // the bill.
            Map<Long, QTBillDeal> qtBillDealMap = QTDealRecordDBService.loadBDByBillId(billids, isLoadBillEntryDeal);
            Map<Long, QTRuntime> runtimeMap = Maps.newHashMapWithExpectedSize(detailMap.size());
            Map<Long, List<BillApply>> fileBoBills = mainBills.stream().collect(Collectors.groupingBy(BillApply::getAttFileBoId));
            // One batch number per distinct person, consumed in attFileBoids iteration order. A
            // person takes a number even when locked.
            String[] batchNumArr = genBatchNum(attFileBoids.size());
            // Every person with bills gets a runtime carrying the shared rule map and that
            // person's pool. A person with no details in the window gets an empty pool.
            for (Long fileBoid : attFileBoids) {
                String batchNum = batchNumArr[idx++];
                if (WTCCollections.isEmpty(fileBoBills.get(fileBoid))) {
                    continue;
                }
                QTRuntime runtime = new QTRuntime(fileBoid, new Date(), batchNum);
                runtime.plusDeductRuleMap(qTDeductRulemap);
                // detailMap has no key for a person without loaded details, so an empty modifiable
                // list stands in for null.
                List<QTLineDetail> details = detailMap.get(fileBoid) == null ? WTCCollections.modifiableEmptyList() : detailMap.get(fileBoid);
                runtime.plusPool(details);
                runtimeMap.put(fileBoid, runtime);
            }
            Set<Long> failBoIds = Sets.newHashSetWithExpectedSize(16);
            // Bills run in request order against the shared per-person runtime. A later bill of
            // the same person therefore sees the pool as changed by the earlier ones.
            for (BillApply mainBill : req.getBillApplyList()) {
                // 拦截已经上锁的人
                if (canNotHandleBo.contains(mainBill.getAttFileBoId())) {
                    // The lock check runs before the runtime lookup, so every bill of a locked
                    // person gets CONCURRENT_FAIL.
                    resList.add(genLockedFailResult(mainBill));
                    continue;
                }
                QTRuntime runtime = runtimeMap.get(mainBill.getAttFileBoId());
                // A bill without a runtime is skipped and adds no entry, so resList can be shorter
                // than the request.
                if (runtime == null) {
                    continue;
                }
                // 同一次操作，若同个bo_id之前失败，那么本次若也为这个bo_id，则不再继续处理
                if (failBoIds.contains(mainBill.getAttFileBoId())) {
                    // Once a bill of a person fails, later bills of that person return
                    // PRE_BILL_FAIL without being tried. Example: bills b1, b2 and b3 of one
                    // person where b2 fails give success, failure, PRE_BILL_FAIL.
                    resList.add(genPreBillFailResult(mainBill));
                    continue;
                }
                MBApplyRes applyRes;
                if ("FROZEN".equals(operateType)) {
                    // The third argument tells frozen whether a deal already exists for this bill.
                    applyRes = QTDeductService.frozen(mainBill, runtime, qtBillDealMap.containsKey(mainBill.getId()));
                    // 每个请求跑完直接清除临时数据，保证对下一个请求无影响
                    runtime.clearExtraSlotMapEffective();
                } else if ("TRYFROZEN".equals(operateType)) {
                    // The trial branch passes an extra false before the same existence flag.
                    // Unlike FROZEN, it does not clear the extra slot map afterwards.
                    applyRes = QTDeductService.frozen(mainBill, runtime, false, qtBillDealMap.containsKey(mainBill.getId()));
                } else if ("UNFROZEN".equals(operateType)) {
                    QTBillDeal qtBillDeal = qtBillDealMap.get(mainBill.getId());
                    // The deal is passed as found in qtBillDealMap and is null when no deal was
                    // recorded for this bill id.
                    applyRes = QTDeductService.unfrozen(qtBillDeal, runtime, mainBill);
                } else {
                    throw new IllegalArgumentException("not support operateType:" + operateType);
                }
                // Normalizes the frozen result before isAllSuccess is read. convert2QTApplyResult
                // calls it again.
                applyRes.correctFrozenResult();
                // Any partial failure marks the whole person as failed. That stops their later
                // bills and drops their runtime before saving.
                if (!applyRes.isAllSuccess()) {
                    failBoIds.add(mainBill.getAttFileBoId());
                }
                resList.add(convert2QTApplyResult(applyRes));
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("batchHandleApplyReqForeach fail boid {}", JSON.toJSONString(failBoIds));
            }
            // 保存数据
            try (TXHandle txHandle = TX.required()) {
                // Failed persons are removed before the flush, so none of their changes from this
                // call are written, including those of their bills that succeeded before the
                // failure.
                try {
                    for (Long failBoid : failBoIds) {
                        runtimeMap.remove(failBoid);
                    }
                    QTRuntime.flush(runtimeMap.values());
                } catch (Exception exp) {
                    txHandle.markRollback();
                    LOG.error("batchHandleApplyReqForeach save fail {}", exp.getMessage());
                    throw exp;
                }
            }
        } finally {
            // The release mirrors the acquire condition, so TRYFROZEN neither acquires nor
            // releases a lock.
            if (!"TRYFROZEN".equals(operateType)) {
                TaskConcurrencyCtrlHelper.getInstance().deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(),
                        Collections.singletonList(ticket));
            }
        }

        return resList;
    }

    /**
     * In one pass over all bill entries, collects the qt type ids in their rules' deduct order
     * into qtTypeIdSet and tracks the overall date window. It returns a filter for details whose
     * use period overlaps that window.
     */
    private static QFilter getQFilterByBills(List<BillApply> mainBills,
                                             Map<Long, QTDeductRule> qTDeductRulemap,
                                             Set<Long> qtTypeIdSet) {
        // 最早开始结束时间
        Date[] dateRange = new Date[]{null, null};
        // dateRange is a two-slot holder so the stream lambda can update the earliest start and
        // latest end, both starting from null.
        Set<Long> qtTypeIds = mainBills.stream()
                .flatMap(e -> e.getEntryEntities().stream())
                .map(e -> {
                    // Dates are gathered for every entry, even one whose rule is missing from the
                    // map, because the nonNull filter runs after this map step.
                    dateRange[0] = CheckUtils.getMinDate(dateRange[0], e.getStartDate());
                    dateRange[1] = CheckUtils.getMaxDate(dateRange[1], e.getEndDate());
                    return qTDeductRulemap.get(e.getDeductionRuleId());
                })
                .filter(Objects::nonNull)
                .flatMap(e -> e.getDeductOrder().stream())
                .map(QTType::getId)
                .collect(Collectors.toSet());
        if (WTCCollections.isNotEmpty(qtTypeIds)) {
            qtTypeIdSet.addAll(qtTypeIds);
        }
        if (dateRange[0] != null && dateRange[1] != null) {
            // Example: entries from day 3 10:00 to day 5 and from day 1 08:00 to day 2 give
            // useenddate >= day 1 00:00 and usestartdate <= the day 5 end date. The start is
            // truncated to midnight, so a detail ending earlier that day still matches.
            QFilter qFilter = new QFilter("useenddate", ">=", WTCDateUtils.getZeroDate(dateRange[0]));
            qFilter.and("usestartdate", "<=", dateRange[1]);
            return qFilter;
        } else {
            // The caller turns this null into an IllegalArgumentException.
            return null;
        }
    }

    /**
     * Handles each bill on its own through the QTDeductService overloads that take a batch number.
     * Unlike batchHandleApplyReqForeach, there is no shared runtime, no failure cascade between
     * bills of one person and no flush in this method. It also accepts USE and DISUSE.
     */
    public static List<QTApplyResult> handleApplyReqForeach(QTApplyReq req) {
        final String operateType = req.getOperateType();
        List<QTApplyResult> resList = new ArrayList<QTApplyResult>(req.getBillApplyList().size());
        // One batch number per bill, in request order.
        String[] batchNumArr = genBatchNum(req.getBillApplyList().size());
        int idx = 0;

        long ticket = DB.genGlobalLongId();
        try {
            // 被操作的boId列表
            List<Long> wantHandleBoSet = req.getBillApplyList().stream().map(BillApply::getAttFileBoId).distinct().collect(Collectors.toList());

            // 已经被锁住的人，他们请求过来必须直接返回失败
            Set<Long> canNotHandleBo = WTCCollections.modifiableEmptySet();
            // 非试算才加锁，因为不做更新，不影响实际流程
            if (!"TRYFROZEN".equals(operateType)) {
                // Same QT_TIE lock check as in batchHandleApplyReqForeach; it is skipped for
                // TRYFROZEN.
                canNotHandleBo = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), wantHandleBoSet, ticket, ticket);
            }

            for (BillApply mainBill : req.getBillApplyList()) {
                // 拦截已经上锁的人
                if (canNotHandleBo.contains(mainBill.getAttFileBoId())) {
                    resList.add(genLockedFailResult(mainBill));
                    continue;
                }
                // idx advances only for bills that are processed. Locked bills take no number, so
                // numbers stay contiguous among handled bills and idx stays within the array.
                String batchNum = batchNumArr[idx++];
                MBApplyRes applyRes;
                if ("FROZEN".equals(operateType)) {
                    applyRes = QTDeductService.frozen(batchNum, mainBill);
                } else if ("UNFROZEN".equals(operateType)) {
                    applyRes = QTDeductService.unfrozen(batchNum, mainBill);
                } else if ("USE".equals(operateType)) {
                    applyRes = QTDeductService.deduct(batchNum, mainBill);
                } else if ("DISUSE".equals(operateType)) {
                    // 反使用
                    applyRes = QTDeductService.refund(batchNum, mainBill);
                } else if ("TRYFROZEN".equals(operateType)) {
                    // The trial freeze passes false as the extra argument and runs without any
                    // lock.
                    applyRes = QTDeductService.frozen(batchNum, mainBill, false);
                } else {
                    // Throwing here still runs the finally block, which releases the ticket.
                    throw new IllegalArgumentException("not support operateType:" + operateType);
                }
                applyRes.correctFrozenResult();
                resList.add(convert2QTApplyResult(applyRes));
            }
            return resList;
        } finally {
            if (!"TRYFROZEN".equals(operateType)) {
                TaskConcurrencyCtrlHelper.getInstance().deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(),
                        Collections.singletonList(ticket));
            }
        }
    }

    /**
     * Replaces pool details in the runtime and moves recorded bill deductions onto the new ones.
     * Rows under the logic keys of the new details and needDelDetailLK are loaded if needed and
     * deleted, and the new details are added as dirty. Deductions whose id reappears are
     * re-applied in place; those whose id vanished are re-homed through matchMap or
     * findSuitableLine. curPeriodOldDBLineIdSet is modified: ids found among the new effective
     * details are removed.
     */
    public static QTSemiAtomApplyResponse evacuation(List<QTBillDeal> evacuationBd, List<QTLineDetail> needInsDetailList,
                                                     Set<Long> curPeriodOldDBLineIdSet, Set<DetailLogicKey> needDelDetailLK,
                                                     QTRuntime runtime, Map<Long, Long> matchMap) {

        // Logic keys of both the inserted and the deleted details. Everything under these keys
        // leaves the pool before the new details go in.
        Set<DetailLogicKey> needInsDetailLKSet = needInsDetailList.stream()
                .map(DetailLogicKey::new).collect(Collectors.toSet());
        needInsDetailLKSet.addAll(needDelDetailLK);

        // When details were not pre-pushed, the old rows may be missing from the pool, so they are
        // loaded first; otherwise delLineDetailByLogicKey would not find them.
        if (!runtime.isPrePushDetail()) {
            runtime.plusPool(QTLineDetailDBService.loadDetailByLK(needInsDetailLKSet));
        }
        runtime.delLineDetailByLogicKey(needInsDetailLKSet);
        // The order matters. Deleting after adding would also drop the new details, since they
        // share these logic keys.
        runtime.plusPoolAndMarkDirty(needInsDetailList);

        //待插入的明细中失效的明细无法供上述应休明细进行挪移
        List<QTLineDetail> qtEffectLineDetails = needInsDetailList.stream()
                .filter(detail -> "0".equals(detail.getBusstatus()))
                .collect(Collectors.toList());
        //待插入的未失效明细id->具体明细
        Map<Long, QTLineDetail> lineMap = new HashMap<>(qtEffectLineDetails.size());

        // Only details with busstatus "0" can receive moved deductions, though all new details
        // were added to the pool. An old id that reappears here is handled by
        // doEvacuationForEmptyLine on that same id, so it is removed from the set that needs
        // another target.
        for (QTLineDetail line : qtEffectLineDetails) {
            //待插入生效明细中找到了与历史应休明细id一致的，该历史应休明细可以被挪移过去
            curPeriodOldDBLineIdSet.remove(line.getBid());
            lineMap.put(line.getBid(), line);
        }
        // Runs before the re-homing loop, so same-id lines have already taken their own deductions
        // when findSuitableLine reads their usable values.
        doEvacuationForEmptyLine(evacuationBd, lineMap);

        // The ids still in the set belonged to old details with no same-id replacement; their
        // deductions need a new line.
        if (WTCCollections.isNotEmpty(curPeriodOldDBLineIdSet)) {
            for (QTBillDeal billDeal : evacuationBd) {
                if (billDeal.getEntryDealList() == null) {
                    continue;
                }
                boolean frozen = DealStatus.isFrozen(billDeal.getDealState());
                for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
                    if (bed.getDetailList() == null) {
                        continue;
                    }
                    for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                        // Entry-deal details on ids outside the set were either handled in place
                        // above or are not affected by this replacement.
                        if (!curPeriodOldDBLineIdSet.contains(bedDetail.getQtSummaryDetailId())) {
                            // 与本次无关的原扣减明细，跳过
                            continue;
                        }
                        BigDecimal applyValue = bedDetail.getApplyValue();
                        QTLineDetail suitableLine = null;
                        // matchMap maps an old detail id to a chosen new id. A missing entry, or a
                        // target that is not an effective new detail, falls through to
                        // findSuitableLine.
                        if (WTCCollections.isNotEmpty(matchMap)) {
                            Long newDetailId = matchMap.get(bedDetail.getQtSummaryDetailId());
                            suitableLine = lineMap.get(newDetailId);
                        }
                        if (suitableLine == null) {
                            // For pool_ivd deductions, findSuitableLine first prefers a line whose
                            // usable plus overdraft equals the value exactly.
                            suitableLine = findSuitableLine(qtEffectLineDetails,
                                    bed.getStartDate(),
                                    bed.getEndDate(),
                                    applyValue,
                                    DeductSource.pool_ivd.name().equals(bedDetail.getDeductSource()));
                        }
                        // Null only when there are no effective new details; the deduction then
                        // keeps its old id.
                        if (suitableLine == null) {
                            continue;
                        }
                        // The value goes to the counter matching the deal state and source, then
                        // deductApplyVaue removes it from usable and overdraft. A frozen deal
                        // always adds to freezeValue, whatever the source.
                        if (DeductSource.pool.name().equals(bedDetail.getDeductSource())) {
                            if (frozen) {
                                suitableLine.setFreezeValue(suitableLine.getFreezeValue().add(applyValue));
                                deductApplyVaue(suitableLine,applyValue,FROZEN_OP);
                            } else {
                                suitableLine.setUsedValue(suitableLine.getUsedValue().add(applyValue));
                                deductApplyVaue(suitableLine,applyValue,USE_OP);
                            }
                        } else if (DeductSource.pool_ivd.name().equals(bedDetail.getDeductSource())) {
                            if (frozen) {
                                suitableLine.setFreezeValue(suitableLine.getFreezeValue().add(applyValue));
                                deductApplyVaue(suitableLine,applyValue,FROZEN_OP);
                            } else {
                                suitableLine.setInvalidValue(suitableLine.getInvalidValue().add(applyValue));
                                deductApplyVaue(suitableLine,applyValue,INVALID_OP);
                            }
                        }
                        // The detail is repointed for every source, including one that is neither
                        // pool nor pool_ivd and so moved no value.
                        bedDetail.setQtSummaryDetailId(suitableLine.getBid());
                        // The deal takes the runtime's batch number and is queued on the runtime
                        // for update.
                        billDeal.setBatchNum(runtime.getBatchNum());
                        runtime.addWaitUpdateBillDeal(billDeal);
                    }
                }
            }
        }

        // The response is built from the runtime's state after all moves.
        return QTSemiAtomApplyResponse.newOne(runtime);
    }

    /**
     * Picks a target line for a deduction of value over start..end. Lines are tried on a copy
     * sorted by getUseEndDateDayLast, earliest first, through passes of falling strictness:
     * overlapping with usable >= value; overlapping with usable plus canBeOd >= value; overlapping
     * with positive usable; overlapping with positive canBeOd; then any line with positive usable;
     * then any with positive canBeOd. The first hit wins. Example: value 2, line A ending first
     * with usable 1 and canBeOd 3, line B with usable 5, both overlapping: the usable pass picks
     * B.
     */
    private static QTLineDetail findSuitableLine(List<QTLineDetail> lineList, Date start, Date end, BigDecimal value, boolean isdisposable) {
        // Only the copy is sorted; the caller's list keeps its order.
        List<QTLineDetail> sortedLineList = new ArrayList<>(lineList);
        sortedLineList.sort(Comparator.comparing(QTLineDetail::getUseEndDateDayLast));
        // Example: in the disposable case, a value of 4 picks line A above (1 + 3 = 4) before any
        // other pass runs.
        if (isdisposable) {
            for (QTLineDetail line : sortedLineList) {
                //一次性经历的应休明细，优先挪移到可用、可透支值之和与应休值相等的明细中
                if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast()) &&
                        CheckUtils.isEqual(line.getUsableValue().add(line.getCanBeOdValue()), value)) {
                    return line;
                }
            }
        }
        for (QTLineDetail line : sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast()) && CheckUtils.isLargeEqual(line.getUsableValue(), value)) {
                return line;
            }
        }
        for (QTLineDetail line : sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast()) && CheckUtils.isLargeEqual(line.getUsableValue().add(line.getCanBeOdValue()), value)) {
                return line;
            }
        }
        for (QTLineDetail line : sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast()) && CheckUtils.isPositive(line.getUsableValue())) {
                return line;
            }
        }
        for (QTLineDetail line : sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast()) && CheckUtils.isPositive(line.getCanBeOdValue())) {
                return line;
            }
        }
        for (QTLineDetail line : sortedLineList) {
            if (CheckUtils.isPositive(line.getUsableValue())) {
                return line;
            }
        }
        for (QTLineDetail line : sortedLineList) {
            if (CheckUtils.isPositive(line.getCanBeOdValue())) {
                return line;
            }
        }
        // The last resort is the first element of the original, unsorted list. Any non-empty list
        // therefore yields a line; only an empty list gives null.
        return lineList.isEmpty() ? null : lineList.get(0);
    }

    /**
     * 将单据扣减明细的应休值挪移到同id的未失效明细上
     *
     * @param evacuationBd 需要挪移的 QTBillDeal
     * @param lineMap      key未失效明细id, value未失效明细
     */
    public static void doEvacuationForEmptyLine(List<QTBillDeal> evacuationBd, Map<Long, QTLineDetail> lineMap) {

        // Each deduction pointing at an id present in lineMap has its value re-applied onto that
        // line, by the same state and source rules as evacuation. Deductions on other ids are left
        // untouched. No deal is repointed or queued here, because the id does not change.
        for (QTBillDeal billDeal : evacuationBd) {
            if (billDeal.getEntryDealList() == null) {
                continue;
            }
            boolean frozen = DealStatus.isFrozen(billDeal.getDealState());
            for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
                if (bed.getDetailList() == null) {
                    continue;
                }
                for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                    // Unboxed from the detail; the map lookup below boxes it again for the Long
                    // keys.
                    long lineDetailDBId = bedDetail.getQtSummaryDetailId();
                    BigDecimal applyValue = bedDetail.getApplyValue();

                    QTLineDetail line = lineMap.get(lineDetailDBId);
                    if (line == null) {
                        continue;
                    }
                    // A line with busstatus "1" throws KDBizException before any of its counters
                    // change. Changes already applied to earlier lines in this call stay in
                    // memory.
                    if ("1".equals(line.getBusstatus())) {
                        LOG.info("QTBillOuterService can not set busStatus to invalid, qtLineDetail:{}",line);
                        throw new KDBizException(ResManager.loadKDString("不允许将已被使用的定额明细[编码=%1$s]设置为失效。","QTBillOuterService_2", "wtc-wtp-business",line.getNumber()));
                    }
                    // Frozen deals add to freezeValue for both sources. Otherwise pool goes to
                    // usedValue and pool_ivd to invalidValue, and any other source changes
                    // nothing.
                    if (DeductSource.pool.name().equals(bedDetail.getDeductSource())) {
                        if (frozen) {
                            line.setFreezeValue(line.getFreezeValue().add(applyValue));
                            deductApplyVaue(line,applyValue,FROZEN_OP);
                        } else {
                            line.setUsedValue(line.getUsedValue().add(applyValue));
                            deductApplyVaue(line,applyValue,USE_OP);
                        }
                    } else if (DeductSource.pool_ivd.name().equals(bedDetail.getDeductSource())) {
                        if (frozen) {
                            line.setFreezeValue(line.getFreezeValue().add(applyValue));
                            deductApplyVaue(line,applyValue,FROZEN_OP);
                        } else {
                            line.setInvalidValue(line.getInvalidValue().add(applyValue));
                            deductApplyVaue(line,applyValue,INVALID_OP);
                        }
                    }
                }
            }
        }
    }

    /**
     * 按应休值依次扣减明细的可用值、可透支值，不足部分继续扣减可用值
     * @param line 明细
     * @param applyValue 应休值
     * @param deductType 扣减类型
     */
    private static void deductApplyVaue(QTLineDetail line,BigDecimal applyValue,String deductType){
        // Only moves value out of usable and canBeOd; callers have already added applyValue to the
        // frozen, used or invalid counter. Example: usable 3, canBeOd 2, apply 6 with FROZEN_OP.
        // Usable covers 3 and falls to 0, leaving 3. Overdraft covers 2, so canBeOd falls to 0 and
        // the frozen overdraft rises by 2, leaving 1. Usable ends at -1.
        final BigDecimal usableValue = line.getUsableValue();
        // 应休值与可用值取小者
        BigDecimal applyUsableValue = min(usableValue, applyValue);
        line.setUsableValue(usableValue.subtract(applyUsableValue));
        // 可用值不足的部分
        BigDecimal remaindApplyValue = applyValue.subtract(applyUsableValue);
        // When usable covers the whole apply value, the overdraft counters are not touched.
        if (BigDecimal.ZERO.compareTo(remaindApplyValue) >= 0) {
            return;
        }
        // 应休值与可透支值取小者
        BigDecimal applyOdValue = min(line.getCanBeOdValue(), remaindApplyValue);
        line.setCanBeOdValue(line.getCanBeOdValue().subtract(applyOdValue));
        // The overdraft part is recorded in the counter of the deduct type; USE_OP, or any
        // unrecognized type, lands in the use overdraft counter.
        if(FROZEN_OP.equals(deductType)){
            line.setFrozenOdValue(line.getFrozenOdValue().add(applyOdValue));
        }
        else if(INVALID_OP.equals(deductType)){
            line.setInvalidOdValue(line.getInvalidOdValue().add(applyOdValue));
        }
        else{
            line.setUseOdValue(line.getUseOdValue().add(applyOdValue));
        }
        remaindApplyValue = remaindApplyValue.subtract(applyOdValue);
        if (BigDecimal.ZERO.compareTo(remaindApplyValue) >= 0) {
            return;
        }
        // 超出可用值的用负数表示
        line.setUsableValue(line.getUsableValue().subtract(remaindApplyValue));
    }

    private static BigDecimal min(BigDecimal num1, BigDecimal num2) {
        // Returns num2 when the two are equal. Both arguments must be non-null.
        return num1.compareTo(num2) < 0 ? num1 : num2;
    }

    /**
     * Builds a failure for a whole bill: frozen result "B", with CONCURRENT_FAIL as code and
     * message. Every entry of the bill gets a failed row, so callers see one result per entry.
     */
    private static QTApplyResult genLockedFailResult(BillApply bill) {
        QTApplyResult tmp = new QTApplyResult();
        tmp.setId(bill.getId());
        tmp.setFrozenResult("B");
        tmp.setErrCode("CONCURRENT_FAIL");
        tmp.setErrMsg("CONCURRENT_FAIL");
        List<QTBillApplyResult> entryRes = bill.getEntryEntities().stream().map(ele -> {
            QTBillApplyResult eRes = new QTBillApplyResult();
            eRes.setEntryId(ele.getEntryId());
            eRes.setResultMsg("CONCURRENT_FAIL");
            eRes.setSuccess(false);
            return eRes;
        }).collect(Collectors.toList());
        tmp.setQtBillApplyResList(entryRes);


        return tmp;
    }
    /**
     * Same shape with PRE_BILL_FAIL. It is used for bills that follow an earlier failed bill of
     * the same person.
     */
    private static QTApplyResult genPreBillFailResult(BillApply bill) {
        QTApplyResult tmp = new QTApplyResult();
        tmp.setId(bill.getId());
        tmp.setFrozenResult("B");
        tmp.setErrCode("PRE_BILL_FAIL");
        tmp.setErrMsg("PRE_BILL_FAIL");
        List<QTBillApplyResult> entryRes = bill.getEntryEntities().stream().map(ele -> {
            QTBillApplyResult eRes = new QTBillApplyResult();
            eRes.setEntryId(ele.getEntryId());
            eRes.setResultMsg("PRE_BILL_FAIL");
            eRes.setSuccess(false);
            return eRes;
        }).collect(Collectors.toList());
        tmp.setQtBillApplyResList(entryRes);


        return tmp;
    }

    /**
     * The overall frozen result is "A" only when isAllSuccess holds after correction, otherwise
     * "B". Each sub result is copied with its bill id as the entry id. With no sub results the
     * list is empty, not null.
     */
    private static QTApplyResult convert2QTApplyResult(MBApplyRes mbRefundRes) {
        mbRefundRes.correctFrozenResult();
        String frozenResult = mbRefundRes.isAllSuccess() ? "A" : "B";
        List<QTBillApplyResult> collect = new LinkedList<>();
        if (WTCCollections.isNotEmpty(mbRefundRes.getSbApplyResList())) {
            collect = mbRefundRes.getSbApplyResList().stream().map(sbRes -> {
                QTBillApplyResult entryRes = new QTBillApplyResult();
                entryRes.setEntryId(sbRes.getBillId());
                entryRes.setSuccess(sbRes.isSuccess());
                entryRes.setResultMsg(sbRes.getResultMsg());
                entryRes.setErrCode(sbRes.getErrCode());
                entryRes.setRetData(sbRes.getRetData());
                return entryRes;
            }).collect(Collectors.toList());

        }
        QTApplyResult res = new QTApplyResult();
        res.setId(mbRefundRes.getId());
        res.setErrCode(mbRefundRes.getErrCode());
        res.setErrMsg(mbRefundRes.getErrMsg());
        res.setCauseFrom(mbRefundRes.getCauseFrom());
        res.setFrozenResult(frozenResult);
        res.setQtBillApplyResList(collect);
        return res;
    }

    // 批量处理查询接口
    public static List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqList) {
        // Null or empty input returns an immutable empty list. This also guarantees batchLoad a
        // non-empty list for its min and max lookups.
        if (reqList == null || reqList.isEmpty()) {
            return Collections.emptyList();
        }

        // 批量加载所有需要的数据
        BatchQueryContext context = batchLoad(reqList);

        // The plugin proxy is created once per call and reused for every request.
        // computeSingleResult asks it for the display scale.
        WTCPluginProxy<QuotaDisplayExtPlugin> quotaBillDisplayExtPlugin =
                WTCPluginProxyFactory.create(QuotaDisplayExtPlugin.class, "kd.sdk.wtc.wtp.business.cumulate.QuotaDisplayExtPlugin");
        // 遍历处理每个请求
        List<UsableQuotaQueryResp> result = new ArrayList<>(reqList.size());
        // One response per request, in input order. The context is read instead of querying per
        // person.
        for (UsableQuotaQueryReq req : reqList) {
            result.add(computeSingleResult(req, context, quotaBillDisplayExtPlugin));
        }

        return result;
    }

    /**
     * Builds the shared query context in steps. It normalizes each request's dates, loads the
     * rules, runs one detail query over the union of all windows, reads the precision per detail,
     * and gathers the bill deals of each source bill's chain.
     */
    private static BatchQueryContext batchLoad(List<UsableQuotaQueryReq> reqList) {
        BatchQueryContext context = new BatchQueryContext();
        for (UsableQuotaQueryReq req : reqList) {
            Date startDate = req.getStartDate();
            Date endDate = req.getEndDate();
            // Requests are changed in place. With no dates both become now; with one date the
            // other copies it, so each request ends up with a closed window. Example: only an end
            // date gives a window that starts and ends at that date.
            if (startDate == null && endDate == null) {
                startDate = endDate = new Date();
            } else if (startDate == null) {
                startDate = endDate;
            } else if (endDate == null) {
                endDate = startDate;
            }
            req.setStartDate(startDate);
            req.setEndDate(endDate);
        }
        // 1. 批量加载所有规则对应的虚拟ID映射（一次性）
        Set<Long> allDeductionRuleIds = reqList.stream()
                .flatMap(req -> req.getDeductionRuleIds().stream())
                .collect(Collectors.toSet());
        // Rules are keyed by version id. computeSingleResult looks up each request's
        // deductionRuleIds in this map.
        Map<Long, QTDeductRule> allDeductRuleMap = QTService.loadDeductRuleWithVId(allDeductionRuleIds);
        context.setAllDeductRuleMap(allDeductRuleMap);

        // 2. 收集所有需要的 qtTypeIds（从所有规则中合并）
        Set<Long> allQtTypeIds = allDeductRuleMap.values().stream()
                .flatMap(rule -> rule.getDeductOrder().stream())
                .map(QTType::getId)
                .collect(Collectors.toSet());

        // 3. 收集所有人的 attFileBoIds
        Set<Long> allAttFileBoIds = reqList.stream()
                .map(UsableQuotaQueryReq::getAttFileBoId)
                .collect(Collectors.toSet());

        // 4. 计算全局时间范围（所有请求中时间范围的最小值和最大值）
        Date globalMinStart = reqList.stream().map(UsableQuotaQueryReq::getStartDate).min(Date::compareTo)
                .get();
        // get() cannot fail here, because the list is non-empty and every date was filled above.
        Date globalMaxEnd = reqList.stream().map(UsableQuotaQueryReq::getEndDate).max(Date::compareTo)
                .get();

        // 5. 批量查询所有明细（一次性）
        QFilter andCondition = new QFilter("useenddate", ">=", WTCDateUtils.getZeroDate(globalMinStart));
        // Example: requests on days 1–2 and days 10–11 give one query covering days 1 through 11.
        // Details lying only in the gap are fetched and then dropped in step 6.
        andCondition.and("usestartdate", "<=", globalMaxEnd);
        List<DynamicObject> allDetailArr = QTLineDetailDBService.queryLineBatch(allAttFileBoIds,
                allQtTypeIds, andCondition, null);

        // 6. 对每个请求的归属人，筛选与其请求时间范围有交集的明细，存入 detailByAttFileBoId
        Map<Long, List<UsableQuotaQueryReq>> reqsByAttFileBoId = reqList.stream()
                .collect(Collectors.groupingBy(UsableQuotaQueryReq::getAttFileBoId));
        Map<Long, List<DynamicObject>> detailByAttFileBoId = new HashMap<>(allAttFileBoIds.size());
        for (DynamicObject obj : allDetailArr) {
            // Rows are grouped by person. A row is kept when it overlaps any of that person's
            // requests, with the request start truncated to midnight as in the query.
            Long boId = obj.getLong("attfilebo.id");
            List<UsableQuotaQueryReq> reqs = reqsByAttFileBoId.get(boId);
            if (reqs == null) {
                continue;
            }
            Date useStart = obj.getDate("usestartdate");
            Date useEnd = obj.getDate("useenddate");
            // 检查该明细是否与该人的任意一个请求时间范围有交集
            boolean hasOverlap = reqs.stream().anyMatch(req -> !useEnd.before(WTCDateUtils.getZeroDate(req.getStartDate()))
                    && !useStart.after(req.getEndDate()));
            if (hasOverlap) {
                detailByAttFileBoId.computeIfAbsent(boId, k -> new ArrayList<>()).add(obj);
            }
        }
        context.setDetailByAttFileBoId(detailByAttFileBoId);

        // 7. 批量查询 AttItem（精度配置）
        // 收集所有明细的 usablevalueid (quotaItemId)
        List<DynamicObject> allDetails = detailByAttFileBoId.values().stream().flatMap(List::stream).collect(Collectors.toList());
        List<Long> allUsableValueIds = allDetails.stream()
                .map(dy -> dy.getLong("usablevalueid.id"))
                .distinct()
                .collect(Collectors.toList());
        // Precision is keyed by each detail's usablevalueid id. Details whose item has no
        // dataaccuracy are absent from the map and add nothing to the maximum.
        Map<Long, Integer> accuracyMap = queryAttItem(allUsableValueIds);
        context.setAccuracyMap(accuracyMap);

        // 8. 批量查询原单相关的 BillDeal 和 EntryDeal
        List<Long> nonZeroParentIds = reqList.stream()
                .map(UsableQuotaQueryReq::getParentId)
                .filter(pid -> pid != 0L)
                .distinct()
                .collect(Collectors.toList());

        // A parentId of 0 means no source bill. These maps stay empty when no request has a
        // parent. They map source bill to chain, chain to bill-deal states, and chain to bill-deal
        // entry deals.
        Map<Long, Long> parentIdToChainId = new HashMap<>(16);
        Map<Long, Map<Long, DealStatus>> chainBdStateMap = new HashMap<>(16);
        Map<Long, Map<Long, List<DynamicObject>>> chainBdId2BedMap = new HashMap<>(16);

        if (WTCCollections.isNotEmpty(nonZeroParentIds)) {
            // 根据 parentId（即原单 ID）查询对应的 BillDeal
            DynamicObject[] tmps = QTDealRecordDBService.queryBDByBillIds("chainid,billid", nonZeroParentIds);
            for (DynamicObject tmp : tmps) {
                if (tmp == null) {
                    continue;
                }
                // Null rows are skipped. A parent with no deal row gets no chain, so its
                // source-bill values stay zero.
                parentIdToChainId.put(tmp.getLong("billid"), tmp.getLong("chainid"));
            }

            Set<Long> allChainIds = new HashSet<>(parentIdToChainId.values());
            List<Long> allBdIds = new ArrayList<>(16);

            if (WTCCollections.isNotEmpty(allChainIds)) {
                // One query for all chains. The loop then scans the rows once per chain and keeps
                // those whose chainid equals that chain, compared as a primitive long value.
                List<DynamicObject> bdList = QTDealRecordDBService.queryBDByChainIds("id,chainid,dealstate", allChainIds);
                Map<Long, DealStatus> bdStateMap;
                for (Long chainId : allChainIds) {
                    bdStateMap = new HashMap<>(bdList.size());
                    for (DynamicObject bd : bdList) {
                        // 只收集属于当前链的 BillDeal
                        if (bd.getLong("chainid") != chainId.longValue()) {
                            continue;
                        }
                        long bdId = bd.getLong("id");
                        DealStatus dealStatus = DealStatus.get(bd.getString("dealstate"));
                        bdStateMap.put(bdId, dealStatus);
                        allBdIds.add(bdId);
                    }
                    chainBdStateMap.put(chainId, bdStateMap);
                }
            }

            if (WTCCollections.isNotEmpty(allBdIds)) {
                String selectKey = "id,pid,entryentity,entryentity.qtsummarydetail,entryentity.dapplyvalue";
                // 批量查询所有 BillDeal 对应的 EntryDeal
                Map<Long, List<DynamicObject>> allBedMap = QTDealRecordDBService.queryBEDByBDID(selectKey, allBdIds); // bdId --> bedList
                Map<Long, List<DynamicObject>> chainBedMap;
                for (Long chainId : allChainIds) {
                    Map<Long, DealStatus> bdStateMap = chainBdStateMap.get(chainId);
                    if (bdStateMap == null) {
                        continue;
                    }

                    // Bill deals without entry deals are left out of the chain's map, so
                    // collectAppliedValue never visits them.
                    chainBedMap = new HashMap<>(bdStateMap.size());
                    for (Long bdId : bdStateMap.keySet()) {
                        List<DynamicObject> bedList = allBedMap.get(bdId);
                        if (bedList != null) {
                            chainBedMap.put(bdId, bedList);
                        }
                    }
                    chainBdId2BedMap.put(chainId, chainBedMap);
                }
            }
        }
        context.setParentIdToChainId(parentIdToChainId);
        context.setChainBdStateMap(chainBdStateMap);
        context.setChainBdId2BedMap(chainBdId2BedMap);
        return context;
    }

    /**
     * 计算单个请求的可用定额
     *
     * @param req                     查询请求
     * @param context                 批量查询上下文
     * @param quotaBillDisplayExtPlugin 精度插件
     * @return 查询结果
     */
    private static UsableQuotaQueryResp computeSingleResult(UsableQuotaQueryReq req, BatchQueryContext context,
                                                            WTCPluginProxy<QuotaDisplayExtPlugin> quotaBillDisplayExtPlugin) {

        // 1. 取出本请求的扣减规则
        Map<Long, QTDeductRule> deductRuleVIdMap = new HashMap<>(req.getDeductionRuleIds().size());
        // Rule ids not found in the context are dropped here. They still produce a result entry
        // below, with a null unit and zero values.
        for (Long ruleVId : req.getDeductionRuleIds()) {
            QTDeductRule rule = context.getAllDeductRuleMap().get(ruleVId);
            if (rule != null) {
                deductRuleVIdMap.put(ruleVId, rule);
            }
        }

        // 2. 从上下文获取当前人的明细，并按本请求的类型和时间范围过滤
        Set<Long> qtTypeIdSet = deductRuleVIdMap.values().stream().flatMap(e -> e.getDeductOrder().stream()).map(QTType::getId).collect(Collectors.toSet());
        Date startDate = req.getStartDate();
        Date endDate = req.getEndDate();

        List<DynamicObject> allDetailsForBo = context.getDetailByAttFileBoId().getOrDefault(req.getAttFileBoId(), Collections.emptyList());
        // Narrows the person's details to this request's types and window. The context may hold
        // rows that were kept only for another request of the same person.
        List<DynamicObject> detailList = allDetailsForBo.stream()
                .filter(d -> qtTypeIdSet.contains(d.getLong("qttype.id")))
                .filter(d -> {
                    Date useStart = d.getDate("usestartdate");
                    Date useEnd = d.getDate("useenddate");
                    return !useEnd.before(WTCDateUtils.getZeroDate(startDate)) && !useStart.after(endDate);
                })
                .collect(Collectors.toList());

        // 3. 获取原单冻结/使用占用值（从上下文获取）
        Map<Long, DealStatus> bdStateMap = new HashMap<>(16); // bd.id:状态映射
        Map<Long, List<DynamicObject>> bdId2BedMap = new HashMap<>(16); // bd.id:bed列表映射
        // A parentId of 0, or a parent without a chain, leaves both maps empty, so srcBillFrozen
        // and srcBillUsed stay zero.
        if (req.getParentId() != 0L) {
            Long chainId = context.getParentIdToChainId().get(req.getParentId());
            if (chainId != null) {
                Map<Long, DealStatus> chainBdState = context.getChainBdStateMap().get(chainId);
                if (chainBdState != null) {
                    bdStateMap = chainBdState;
                }
                Map<Long, List<DynamicObject>> chainBed = context.getChainBdId2BedMap().get(chainId);
                if (chainBed != null) {
                    bdId2BedMap = chainBed;
                }
            }
        }

        // 4. 获取配置的精度
        Integer sysAccuracy = WTCScaleCommonHelper.getWTCAccuracy();
        // Both values are read per request. roundingMode is reassigned inside the rule loop when a
        // plugin exists and keeps that value for the later rules of this request.
        RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode();

        // 5. 计算每个规则的结果
        List<UsableQuotaQueryResult> usableQTList = new ArrayList<>(req.getDeductionRuleIds().size());
        // Results follow the request's rule id order, including ids with no loaded rule.
        for (Long deductionRuleVId : req.getDeductionRuleIds()) {
            int maxAccuracy = 0;
            String unit = null;
            BigDecimal canBeOD = BigDecimal.ZERO;
            BigDecimal usable = BigDecimal.ZERO;
            BigDecimal frozen = BigDecimal.ZERO;
            BigDecimal used = BigDecimal.ZERO;
            BigDecimal srcBillFrozen = BigDecimal.ZERO;
            BigDecimal srcBillUsed = BigDecimal.ZERO;

            QTDeductRule deductRule = deductRuleVIdMap.get(deductionRuleVId);
            List<UsableQuotaInfo> usableQuotaInfoList = new ArrayList<>(16);

            if (deductRule != null) {
                // The unit is converted for outside callers, while the raw unit is still passed to
                // parse2UsableQuotaInfo.
                unit = QTOuterParamUtils.convert2OuterBillUnit( deductRule.getUnit() );
                Set<Long> needCountTypeIDSet = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toSet());

                // Only details whose type is in this rule's deduct order count. A detail can
                // therefore count under several rules of one request.
                List<DynamicObject> needCountDetailList = detailList.stream()
                        .filter(detail -> needCountTypeIDSet.contains(detail.getLong("qttype.id")))
                        .collect(Collectors.toList());

                Map<Long, DynamicObject> detailDynMap = new HashMap<>(needCountDetailList.size());
                for (DynamicObject dyn : needCountDetailList) {
                    detailDynMap.put(dyn.getLong("id"), dyn);
                }

                List<AffluentQTLineDetail> lineDetailList = needCountDetailList.stream()
                        .map(QTLineDetailDBService::parseFromDyn)
                        .map(AffluentQTLineDetail::new)
                        .collect(Collectors.toList());

                // Sorting only orders usableQuotaInfoList; the sums do not depend on the order.
                new DetailComparatorPackage(deductRule).sort(lineDetailList);

                for (AffluentQTLineDetail qld : lineDetailList) {
                    // The parsed detail's id maps back to its source row, whose raw columns are
                    // summed.
                    DynamicObject detail = detailDynMap.get(qld.getSrc().getId());
                    canBeOD = canBeOD.add(detail.getBigDecimal("canbeodvalue"));
                    usable = usable.add(detail.getBigDecimal("usablevalue"));
                    Integer accuracy = context.getAccuracyMap().get(detail.getLong("usablevalueid.id"));
                    // maxAccuracy ends as the largest item precision among the counted details,
                    // and stays 0 when none is configured.
                    if (accuracy != null && accuracy > maxAccuracy) {
                        maxAccuracy = accuracy;
                    }
                    frozen = frozen.add(detail.getBigDecimal("freezevalue"));
                    used = used.add(detail.getBigDecimal("usedvalue"));

                    UsableQuotaInfo usableQuotaInfo = QTOuterParamUtils.parse2UsableQuotaInfo(detail, deductRule.getUnit());
                    usableQuotaInfoList.add(usableQuotaInfo);
                }

                // 原单占用值计算
                if (!bdStateMap.isEmpty()) {
                    // Entry-deal rows are matched by id against exactly the details counted for
                    // this rule.
                    Set<Long> detailIdSet = needCountDetailList.stream()
                            .map(ele -> ele.getLong("id"))
                            .collect(Collectors.toSet());
                    Tuple<BigDecimal, BigDecimal> appliedValue = collectAppliedValue(bdStateMap, bdId2BedMap, detailIdSet);
                    srcBillFrozen = appliedValue.getKey(); // 原单某规则下冻结值
                    srcBillUsed = appliedValue.getValue(); // 原单某规则下使用值
                }
            }

            // 构建子返回结果
            UsableQuotaQueryResult subRes = new UsableQuotaQueryResult();
            subRes.setDeductionRuleId(deductionRuleVId);
            subRes.setUnit(unit);
            // With a plugin, it receives maxAccuracy and HALF_DOWN and may replace both; a null
            // mode falls back to HALF_DOWN. Without a plugin, the system precision wins when set,
            // with the system rounding mode. Example: scale 2 with HALF_DOWN turns a usable sum of
            // 1.755 into 1.75.
            if (quotaBillDisplayExtPlugin.hasPlugin()) {
                SetScaleQuotaEventArgs e = new SetScaleQuotaEventArgs(maxAccuracy, req.getEmployeeId(), req.getAttFileBoId(), req.getAttFileVId(), RoundingMode.HALF_DOWN);
                quotaBillDisplayExtPlugin.invokeReplace(ext -> ext.onSetUseableScale(e));
                maxAccuracy = e.getAccuracy();
                roundingMode = e.getRoundingMode() != null ? e.getRoundingMode() : RoundingMode.HALF_DOWN;
            } else if (sysAccuracy != null) {
                maxAccuracy = sysAccuracy;
            }
            // Only usable, overdraft and the source-bill values are scaled; frozen and used are
            // returned unscaled.
            usable = usable.setScale(maxAccuracy, roundingMode);
            canBeOD = canBeOD.setScale(maxAccuracy, roundingMode);
            srcBillFrozen = srcBillFrozen.setScale(maxAccuracy, roundingMode);
            srcBillUsed = srcBillUsed.setScale(maxAccuracy, roundingMode);

            subRes.setUsable(usable);
            subRes.setFrozen(frozen);
            subRes.setCanBeOverdraft(canBeOD);
            subRes.setUsed(used);

            subRes.setSrcBillFrozen(srcBillFrozen);
            subRes.setSrcBillUsed(srcBillUsed);
            subRes.setUseableQuotaInfos(usableQuotaInfoList);

            usableQTList.add(subRes);
        }

        UsableQuotaQueryResp res = new UsableQuotaQueryResp();
        res.setId(req.getId());
        res.setAttFileBoId(req.getAttFileBoId());
        res.setAttFileVId(req.getAttFileVId());
        res.setPersonId(req.getEmployeeId());
        res.setResult(usableQTList);
        return res;
    }

    /**
     * 单个查询请求，无结果时返回空结果
     */
    public static UsableQuotaQueryResp handleQueryReq(UsableQuotaQueryReq req) {
        // Wraps the single request in the batch path, so its dates are normalized the same way.
        List<UsableQuotaQueryReq> reqList = new ArrayList<>(16);
        reqList.add(req);
        List<UsableQuotaQueryResp> resps = handleQueryReq(reqList);
        // Falls back to a response carrying the request's ids and an empty result list.
        if (resps != null && WTCCollections.isNotEmpty(resps)) {
            return resps.get(0);
        } else {
            UsableQuotaQueryResp res = new UsableQuotaQueryResp();
            res.setId(req.getId());
            res.setAttFileBoId(req.getAttFileBoId());
            res.setAttFileVId(req.getAttFileVId());
            res.setPersonId(req.getEmployeeId());
            res.setResult(new ArrayList<>());
            return res;
        }
    }

    /**
     * 查询定额明细对应考勤项目的精度
     *
     * @param quotaItemIds 定额明细 ids
     * @return key定额明细id, value精度；无精度配置的不返回
     */
    private static Map<Long, Integer> queryAttItem(List<Long> quotaItemIds) {
        // Null or empty ids return an immutable empty map without querying.
        if (CollectionUtils.isEmpty(quotaItemIds)) {
            return Collections.emptyMap();
        }

        Map<Long, Integer> quotaAccuracy = Maps.newHashMapWithExpectedSize(quotaItemIds.size());
        // quotadetail
        String selectKey = "id,attitemvid";
        QFilter qFilter = new QFilter("id", "in", quotaItemIds);
        // The first query maps each quota detail to its attitemvid; the second reads the
        // dataaccuracy of those items.
        DynamicObject[] dynArr = quotaItemDetailDao.query(selectKey, qFilter.toArray());

        if (dynArr != null && dynArr.length > 0) {
            // Item ids are made distinct, so each item is queried once even when many details
            // share it.
            Set<Long> items = Arrays.stream(dynArr).map(dy -> dy.getLong("attitemvid.id")).collect(Collectors.toSet());
            String itemSelectKey = "id,dataaccuracy";
            QFilter itemQFilter = new QFilter("id", "in", items);
            DynamicObject[] itemDynArr = attItemDetailDao.query(itemSelectKey, itemQFilter.toArray());

            if (itemDynArr != null && itemDynArr.length > 0) {
                Map<Long, Integer> dataAccuracy = Maps.newHashMapWithExpectedSize(itemDynArr.length);
                for (DynamicObject itemDy : itemDynArr) {
                    dataAccuracy.put(itemDy.getLong("id"), itemDy.getInt("dataaccuracy"));
                }
                for (DynamicObject quotaDy : dynArr) {
                    Long attItemId = quotaDy.getLong("attitemvid.id");
                    Integer accuracy = dataAccuracy.get(attItemId);
                    // Details whose item row is missing are left out, so callers must handle
                    // absent keys.
                    if (accuracy != null) {
                        quotaAccuracy.put(quotaDy.getLong("id"), accuracy);
                    }
                }
            }
        }

        return quotaAccuracy;
    }

    private static Tuple<BigDecimal, BigDecimal> collectAppliedValue(Map<Long, DealStatus> bdStateMap, Map<Long, List<DynamicObject>> bdId2BedMap,
                                                                     Set<Long> detailIdSet) {
        // Sums the dapplyvalue of entry rows that point at counted details, by bill deal state.
        // FROZEN_LOCK and FROZEN add to the first value, USED_LOCK and USED to the second, and
        // other states are ignored. Example: a frozen deal row of 2 and a used deal row of 1.5
        // give (2, 1.5).
        BigDecimal frozen = BigDecimal.ZERO;
        BigDecimal used = BigDecimal.ZERO;
        for (Map.Entry<Long, List<DynamicObject>> entry : bdId2BedMap.entrySet()) {
            Long bdId = entry.getKey();
            List<DynamicObject> bedList = entry.getValue();
            // dealStatus is null for a deal missing from bdStateMap. Such a deal's rows add to
            // neither sum.
            DealStatus dealStatus = bdStateMap.get(bdId);
            for (DynamicObject bed : bedList) {
                DynamicObjectCollection entries = bed.getDynamicObjectCollection("entryentity");
                for (DynamicObject row : entries) {
                    long detailId = row.getLong("qtsummarydetail.id");
                    if (detailIdSet.contains(detailId)) {
                        if (dealStatus == DealStatus.FROZEN_LOCK || dealStatus == DealStatus.FROZEN) {
                            frozen = frozen.add(row.getBigDecimal("dapplyvalue"));
                        } else if (dealStatus == DealStatus.USED_LOCK || dealStatus == DealStatus.USED) {
                            used = used.add(row.getBigDecimal("dapplyvalue"));
                        }
                    }
                }
            }
        }
        return new Tuple<>(frozen, used);
    }

    /**
     * 批量查询billIds是否存在billdeal
     *
     * @param billIds 单据id
     *
     * @return Map<Long, Boolean> key:billId
     *     value:true-billdeal已经存在，false-billdeal不存在
     *
     */
    public static Map<Long, Boolean> isExistsBedBill(List<Long> billIds) {
        // Null or empty ids return an immutable empty map.
        if (CollectionUtils.isEmpty(billIds)){
            return Collections.emptyMap();
        }

        Map<Long, Boolean> isExistBillDeal = Maps.newHashMapWithExpectedSize(billIds.size());
        // Entry deals are loaded, because whether a deal counts as present depends on its applied
        // values, not on the deal row alone.
        Map<Long, QTBillDeal> qTBillDealMap = QTDealRecordDBService.loadBDByBillId(billIds, true);
        for (Long billId : billIds) {
            QTBillDeal qtBillDeal = qTBillDealMap.get(billId);
            if (qtBillDeal == null){
                isExistBillDeal.put(billId,false);
                continue;
            }
            List<QTBillEntryDeal> qtBillEntryDeals = qtBillDeal.getEntryDealList();
            // A deal without entry deals counts as absent.
            if (CollectionUtils.isEmpty(qtBillEntryDeals)) {
                isExistBillDeal.put(billId,false);
                continue;
            }

            BigDecimal sumApplyValue = BigDecimal.ZERO;
            for (QTBillEntryDeal qtBillEntryDeal : qtBillEntryDeals) {
                List<QTBillEntryDealDetail> qtBillEntryDealDetails = qtBillEntryDeal.getDetailList();
                if (CollectionUtils.isNotEmpty(qtBillEntryDealDetails)) {
                    BigDecimal applyValue = qtBillEntryDealDetails.stream().map(QTBillEntryDealDetail::getApplyValue)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    sumApplyValue = sumApplyValue.add(applyValue);
                }
            }
            // True only when the summed apply values are non-zero. Example: details of +1 and -1
            // sum to zero and report false, the same as a missing deal.
            isExistBillDeal.put(billId, BigDecimal.ZERO.compareTo(sumApplyValue) != 0);
        }

        return isExistBillDeal;
    }
}
