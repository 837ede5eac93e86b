/*
 * Holds, for one attendance file and batch, an in-memory working set of quota line details, bill
 * deals, bill apply packages and their side records while deductions are traded, and writes them
 * to the database at the end. Details enter through plusPool or plusPoolAndMarkDirty, which fill
 * detailCache, poolDetailMap (grouped by quota type) and affluentDetailMap together; getDetail and
 * markDirty record what must be saved, and addWaitDelLineDetailPK takes a detail out of all three
 * again. Bill deals are queued through addWaitStoreBillDeal, addWaitUpdateBillDeal and
 * addWaitDelBillDealPk. Either flushDB writes one runtime and then notifies QTDeductAnchor, or the
 * static flush merges all non-discarded runtimes and writes them in one pass; both map dirty
 * detail ids back to their original ids before bill entry details are saved.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extension.ConcurrentHashSet;
import kd.bos.logging.Log;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.anchor.QTDeductAnchor;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

/**
 * 额度交易运行时
 * 交易过程中的额度明细、单据处理关系等数据缓存在内存中，最终统一刷到数据库
 */
public class QTRuntime extends AbstractExtendableObj {

    /**
     * 废弃标记，废弃后不再刷到数据库
     * 废弃的原因见discardStr
     */
    private boolean discard = false;
    private String discardStr;

    /**
     * 人员文件id
     */
    private final long attFileBoId;

    /**
     * 申请时间
     */
    private Date applyTime;

    /**
     * 批次号
     */
    private final String batchNum;

    /**
     * 扣减规则的缓存
     */
    private Map<Long, QTDeductRule> deductRuleMap = new NullableConcurrentHashMap<>(16);

    /**
     * 本轮新加入额度池并标记为脏的额度明细
     */
    private final Map<Long, QTLineDetail> newDirtyDetailCache = new NullableConcurrentHashMap<>(16);
    /**
     * Every line detail currently in the pool, keyed by detail id; plusPool and
     * plusPoolAndMarkDirty test this map to skip duplicates, and getDetail and lookDetailQTTypeId
     * read only this map.
     */
    private final Map<Long, QTLineDetail> detailCache = new NullableConcurrentHashMap<>(16);
    /**
     * Extra quota for details not yet in the pool, keyed by detail id; an entry is consumed when
     * its detail enters the pool, its usable value becoming the extra value of the new
     * AffluentQTLineDetail.
     */
    private final Map<Long, QTLineDetail> extraDetailMap = new NullableConcurrentHashMap<>(16);
    /**
     * Pool wrappers grouped by quota type id; each list holds the same AffluentQTLineDetail
     * objects as affluentDetailMap, so both must be changed together.
     */
    private final Map<Long, List<AffluentQTLineDetail>> poolDetailMap = new NullableConcurrentHashMap<>(16);
    /**
     * Pool wrapper per detail id, used to reach the extra value of a pooled detail and to find its
     * quota type when it is removed.
     */
    private final Map<Long, AffluentQTLineDetail> affluentDetailMap = new NullableConcurrentHashMap<>(16);
    /**
     * Ids of details to delete at flush; an id in this set is never added back to the pool or
     * given extra quota.
     */
    private final Set<Long> waitDelLineDetailPK = new ConcurrentHashSet<>(16);

    /**
     * Bill deals to insert, keyed by bill deal id; addWaitDelBillDealPk removes an entry here so a
     * deal is not both saved and deleted.
     */
    private final Map<Long, QTBillDeal> waitStoreBillDeal = new NullableConcurrentHashMap<>(16);
    /**
     * Bill deals to update or insert at flush, keyed by bill deal id; a later add with the same id
     * replaces the earlier one.
     */
    private final Map<Long, QTBillDeal> waitUpdateBillDeal = new NullableConcurrentHashMap<>(16);

    /**
     * 待删除的单据处理关系主键
     */
    private final Set<Long> waitDelBillDealPk = new ConcurrentHashSet<>(16);
    /**
     * 脏明细的缓存
     */
    private final Map<Long, QTLineDetail> dirtyDetailMap = new NullableConcurrentHashMap<>(16);

    /**
     * 参与计算的业务单据，按单据id缓存
     */
    private final Map<Long, BillApply> dirtyBillApplyForCal = new NullableConcurrentHashMap<>(16);


    /**
     * 结转记录缓存，按额度明细id
     */
    private final Map<Long, QTCarryDownRecord> qtCarryDownRecordMap = new NullableConcurrentHashMap<>(16);

    /**
     * Issue records grouped by the quota detail id they belong to; a new batch for the same id
     * replaces the whole list.
     */
    private final Map<Long, List<QTIssueRecord>> qtIssueRecordMap = new NullableConcurrentHashMap<>(16);

    /**
     * Adjustment records keyed by line detail id, at most one per detail.
     */
    private final Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap = new NullableConcurrentHashMap<>(16);

    /**
     * 育儿假发放记录
     */
    private final Map<Long, List<ParentalLeaveGrantRecord>> plGrantRecordMap = new NullableConcurrentHashMap<>(16);

    /**
     * Parental leave grant record ids to delete at flush.
     */
    private final Set<Long> plGrantDeleteIds = new ConcurrentHashSet<>(16);

    /**
     * Parental leave grant record ids passed to markInvalidByIds at flush, after the deletes and
     * saves.
     */
    private final Set<Long> plGrantInvalidIds = new ConcurrentHashSet<>(16);

    /**
     * Set once setPreQueryBD has run; from then on loadBDByPK and loadBDByBillId read only the
     * preloaded maps and not the database.
     */
    private boolean preQueryBillDeal = false;

    private boolean prePushDetail = false;

    /**
     * Preloaded bill deals by bill deal id.
     */
    private final Map<Long, QTBillDeal> preQueryBDMap = new NullableConcurrentHashMap<>(16);
    /**
     * The same preloaded bill deals keyed by bill id; if two share a bill id, the later one in the
     * input list wins.
     */
    private final Map<Long, QTBillDeal> preQueryBill2BDMap = new NullableConcurrentHashMap<>(16);

    public boolean isPreQueryBillDeal() {
        return preQueryBillDeal;
    }

    public boolean isPrePushDetail() {
        return prePushDetail;
    }

    public void setPrePushDetail(boolean prePushDetail) {
        this.prePushDetail = prePushDetail;
    }

    public Map<Long, QTBillDeal> getPreQueryBDMap() {
        return preQueryBDMap;
    }

    public void setPreQueryBD(List<QTBillDeal> preQueryBDMap) {
        // Fills both lookup maps and switches loads to memory; a deal missing from the list then
        // loads as null with no fallback to the database, so the list must cover every deal the
        // trading will ask for.
        for (QTBillDeal billDeal : preQueryBDMap) {
            this.preQueryBDMap.put(billDeal.getId(), billDeal);
            this.preQueryBill2BDMap.put(billDeal.getBillId(), billDeal);
        }
        this.preQueryBillDeal = true;
    }

    public QTBillDeal loadBDByPK(long bdId, boolean loadBED) {
        // When preloaded, loadBED is ignored and the stored object is returned as is; otherwise
        // both arguments go to QTDealRecordDBService.
        if (preQueryBillDeal) {
            return preQueryBDMap.get(bdId);
        }
        return QTDealRecordDBService.loadBDByPK(bdId, loadBED);
    }

    public QTBillDeal loadBDByBillId(long billId, boolean loadBED) {
        if (preQueryBillDeal) {
            return preQueryBill2BDMap.get(billId);
        }
        return QTDealRecordDBService.loadBDByBillId(billId, loadBED);
    }


    public Long getBDPkByBillId(long billId) {
        // Queries only the id field, always from the database even after a preload, and returns
        // null when the bill has no deal.
        final DynamicObject dynamicObject = QTDealRecordDBService.queryBDByBillId("id", billId);
        if (dynamicObject == null) {
            return null;
        } else {
            return dynamicObject.getLong("id");
        }
    }

    public void addDirtyBillApplyPackage(List<BillApply> useBill) {
        // Keyed by bill apply id, so a repeated bill replaces the earlier object.
        for (BillApply billApply : useBill) {
            dirtyBillApplyForCal.put(billApply.getId(), billApply);
        }
    }

    /**
     * 虽然dirtyBillApply中有数据，但是不一定需要存储
     * 根据待存储的单据处理关系筛选需要存储的单据
     */
    public List<BillApply> getDirtyBillApplyPackage() {
        final Collection<BillApply> mainBillList = dirtyBillApplyForCal.values();
        // For example, if bills 1, 2 and 3 are cached but only bills 1 and 3 have a bill deal
        // waiting to be stored, only 1 and 3 are returned; bills whose deal is only being updated
        // are left out.
        final Set<Long> storeBillIdSet = getWaitStoreBillDeal().stream().map(QTBillDeal::getBillId).collect(Collectors.toSet());
        return mainBillList.stream().filter(ele -> storeBillIdSet.contains(ele.getId())).collect(Collectors.toList());
    }

    public boolean isDiscard() {
        return discard;
    }

    public void discard() {
        // There is no way back: flushDB returns at once and flush skips this runtime, so all of
        // its cached changes are dropped.
        this.discard = true;
    }

    /**
     * 全部刷到数据库
     *
     * @param list 各个运行时
     */
    public static void flush(Collection<QTRuntime> list) {
        // Collectors across all runtimes, so each table is written with one call per kind of
        // operation rather than one per runtime.
        Set<Long> totalWaitDeleteBillDealPk = new HashSet<>(16);
        List<QTBillDeal> totalWaitStoreBD = new ArrayList<>(16);
        List<QTBillDeal> totalWaitUpdateBD = new ArrayList<>(16);
        List<QTBillEntryDeal> totalWaitStoreBED = new ArrayList<>(16);
        List<QTBillEntryDeal> totalWaitUpdateBED = new ArrayList<>(16);
        Set<Long> totalAllWaitDelLineDetailPK = new HashSet<>(16);
        List<QTLineDetail> totalAllDirtyDetail = new ArrayList<>(16);
        List<QTCarryDownRecord> qtCarryDownRecords = new ArrayList<>(16);
        List<QTIssueRecord> qtIssueRecordList = new ArrayList<>(16);
        List<QTLineDetailAjRecord> qtLineDetailAjRecords = new ArrayList<>(16);
        List<ParentalLeaveGrantRecord> totalPLGrantRecords = new ArrayList<>(16);
        Set<Long> totalPLGrantDeleteIds = new HashSet<>(16);
        Set<Long> totalPLGrantInvalidIds = new HashSet<>(16);

        for (QTRuntime runtime : list) {
            if (runtime.isDiscard()) {
                // 废弃的忽略
                continue;
            }
            // 单据处理关系的刷新
            Set<Long> waitDeleteBillDealPk = runtime.getWaitDelBillDealPk();
            totalWaitDeleteBillDealPk.addAll(waitDeleteBillDealPk);

            // getWaitStoreBillDeal returns a copy, so the removeIf below drops empty deals from
            // this flush without changing the runtime's own map.
            List<QTBillDeal> waitStoreBD = runtime.getWaitStoreBillDeal();
            // 去除空的无法保存的QTBillDeal
            waitStoreBD.removeIf(next -> DealStatus.USED.code.equals(next.getDealState()) && WTCCollections.isEmpty(next.getEntryDealList()));
            totalWaitStoreBD.addAll(waitStoreBD);

            final List<QTBillDeal> waitUpdateBD = runtime.getWaitUpdateBillDeal();
            // A used deal being updated with no entries left becomes a delete of the deal and its
            // entries; e.g. deal 50 with state USED and an empty entry list is added to the delete
            // set and removed from the update list.
            Set<Long> update2EmptyBDIDSet = waitUpdateBD.stream().filter(ele -> DealStatus.USED.code.equals(ele.getDealState()) && WTCCollections.isEmpty(ele.getEntryDealList()))
                    .map(QTBillDeal::getId).collect(Collectors.toSet());
            totalWaitDeleteBillDealPk.addAll(update2EmptyBDIDSet);

            // 剔除不需要存储的数据
            waitUpdateBD.removeIf(next -> DealStatus.USED.code.equals(next.getDealState()) && WTCCollections.isEmpty(next.getEntryDealList()));
            totalWaitUpdateBD.addAll(waitUpdateBD);

            // 子单据处理关系的刷新
            // 1.1 先构建明细id和原始id的映射，并将额度明细的id恢复为原始id
            Map<Long, Long> tmpMap = new HashMap<>(16);
            for (QTLineDetail qtLineDetail : runtime.getAllDirtyDetail()) {
                long originalId = qtLineDetail.getOriginalId();
                if (originalId > 0L) {
                    tmpMap.put(qtLineDetail.getId(), originalId);
                    qtLineDetail.recoverIdByOriginalId();
                }
            }
            // 1.2 将QTBillEntryDeal中的QTSummaryDetailId替换为原始id
            final List<QTBillEntryDeal> waitStoreBED = waitStoreBD.stream().flatMap(billDeal -> billDeal.getEntryDealList().stream()).collect(Collectors.toList());
            for (QTBillEntryDeal bed : waitStoreBED) {
                for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                    long qtSummaryDetailId = bedd.getQtSummaryDetailId();
                    Long originalId = tmpMap.get(qtSummaryDetailId);
                    if (originalId != null && originalId > 0L) {
                        bedd.setQtSummaryDetailId(originalId);
                    }
                }
            }
            totalWaitStoreBED.addAll(waitStoreBED);
            // Entries of updated deals get the same rewrite from the same map.
            final List<QTBillEntryDeal> waitUpdateBED = waitUpdateBD.stream().flatMap(billDeal -> billDeal.getEntryDealList().stream()).collect(Collectors.toList());
            for (QTBillEntryDeal bed : waitUpdateBED) {
                for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                    long qtSummaryDetailId = bedd.getQtSummaryDetailId();
                    Long originalId = tmpMap.get(qtSummaryDetailId);
                    if (originalId != null && originalId > 0L) {
                        bedd.setQtSummaryDetailId(originalId);
                    }
                }
            }
            totalWaitUpdateBED.addAll(waitUpdateBED);

            // Copied so removing the original ids leaves the runtime's set alone; continuing the
            // example, if 100 was queued for deletion it is kept, since detail 9001 is saved under
            // id 100.
            Set<Long> allWaitDelLineDetailPK = new HashSet<>(runtime.getAllWaitDelLineDetailPK());
            // 原始id不能作为删除ID
            allWaitDelLineDetailPK.removeAll(tmpMap.values());
            totalAllWaitDelLineDetailPK.addAll(allWaitDelLineDetailPK);
            // Read after the id rewrite, so these details carry their original ids.
            totalAllDirtyDetail.addAll(runtime.getAllDirtyDetail());

            qtCarryDownRecords.addAll(runtime.getAllQtCarryDownRecords());
            qtLineDetailAjRecords.addAll(runtime.getAllQtLineDetailAjRecords());
            qtIssueRecordList.addAll(runtime.getAllQtIssueRecords());

            totalPLGrantRecords.addAll(runtime.getAllPLGrantRecords());
            totalPLGrantDeleteIds.addAll(runtime.getPLGrantDeleteIds());
            totalPLGrantInvalidIds.addAll(runtime.getPLGrantInvalidIds());
        }
        // Bill deals and their entries are deleted before saves and updates, and line details are
        // deleted before dirty details are saved; carry-down, issue and adjustment records of
        // deleted line details are removed before new records are saved.
        QTDealRecordDBService.deleteBDByPK(totalWaitDeleteBillDealPk);
        QTDealRecordDBService.deleteBEDByBDID(totalWaitDeleteBillDealPk);
        QTDealRecordDBService.saveBD(totalWaitStoreBD);
        QTDealRecordDBService.saveBD2Archive(totalWaitStoreBD);
        QTDealRecordDBService.saveBED(totalWaitStoreBED);
        QTDealRecordDBService.saveBED2Archive(totalWaitStoreBED);
        QTDealRecordDBService.updateOrInsertBD(totalWaitUpdateBD);
        QTDealRecordDBService.updateOrInsertBD2Archive(totalWaitUpdateBD);
        QTDealRecordDBService.updateOrInsertBED(totalWaitUpdateBED);
        QTDealRecordDBService.updateOrInsertBED2Archive(totalWaitUpdateBED);

        // The same delete set drives the record deletions below, so an original id kept above also
        // keeps its records.
        QTLineDetailDBService.deleteByPK(totalAllWaitDelLineDetailPK);
        QTLineDetailDBService.saveOrUpdateLineDetail(totalAllDirtyDetail);

        QTCarryRecordDBService.getInstance().deleteByLineDetailId(totalAllWaitDelLineDetailPK);
        QTCarryRecordDBService.getInstance().saveRecord(qtCarryDownRecords);
        QTIssueRecordDBService.getInstance().deleteByLineDetailId(totalAllWaitDelLineDetailPK);
        QTIssueRecordDBService.getInstance().saveRecord(qtIssueRecordList);
        QTLineDetailAjRecordDBService.getInstance().deleteByLineDetailId(totalAllWaitDelLineDetailPK);
        QTLineDetailAjRecordDBService.getInstance().saveOrUpdateRecord(qtLineDetailAjRecords);

        // 育儿假发放记录持久化
        ParentalLeaveGrantRecordService.deleteByIds(totalPLGrantDeleteIds);
        // Deletes run before saves and invalid marking runs last, on ids gathered from all
        // runtimes.
        ParentalLeaveGrantRecordService.saveRecord(totalPLGrantRecords);
        ParentalLeaveGrantRecordService.markInvalidByIds(totalPLGrantInvalidIds);
    }


    public Collection<QTLineDetail> getNewestDetail() {
        // Holds only details that entered through plusPoolAndMarkDirty; it is a live view and
        // keeps entries even after they are queued for deletion.
        return newDirtyDetailCache.values();
    }

    public QTRuntime(long attFileBoId, Date applyTime, String batchNum) {
        this.attFileBoId = attFileBoId;
        this.applyTime = applyTime;
        this.batchNum = batchNum;
    }

    /**
     * 刷新业务单据与单据处理关系之间的关系
     */
    public void flushUsedPackage(List<BillApply> mainBillList) {
        // getNeedStoreBillPackage first deletes the stored packages of these bills and their
        // parents, then returns only bills with a bill deal waiting to be stored, and those are
        // saved.
        QTDealRecordDBService.saveBillApplyPackage(getNeedStoreBillPackage(mainBillList));
    }

    public void flushQTCarryDownRecord(List<QTCarryDownRecord> carryDownRecordList) {
        // Keyed by line detail id, so a later record for the same detail replaces the earlier one;
        // null or empty lists are ignored.
        if (!WTCCollections.isEmpty(carryDownRecordList)) {
            for (QTCarryDownRecord qtCarryDownRecord : carryDownRecordList) {
                qtCarryDownRecordMap.put(qtCarryDownRecord.getQtlineDetailId(), qtCarryDownRecord);
            }
        }
    }

    public void flushQIIssueRecord(List<QTIssueRecord> qtIssueRecordList) {
        if (!WTCCollections.isEmpty(qtIssueRecordList)) {
            // groupingBy builds a list per detail id and putAll replaces any earlier list for
            // those ids instead of appending; e.g. an earlier list for detail 7 is dropped when a
            // new batch holds a record for 7.
            final Map<Long, List<QTIssueRecord>> map = qtIssueRecordList.stream().collect(Collectors.groupingBy(QTIssueRecord::getQtDetailId));
            qtIssueRecordMap.putAll(map);
        }
    }

    public void flushQTLineDetailAjRecord(List<QTLineDetailAjRecord> qtLineDetailAjRecordList) {
        if (!WTCCollections.isEmpty(qtLineDetailAjRecordList)) {
            // One record per line detail id, the last in the list winning.
            for (QTLineDetailAjRecord qtLineDetailAjRecord : qtLineDetailAjRecordList) {
                qtLineDetailAjRecordMap.put(qtLineDetailAjRecord.getLineDetailId(), qtLineDetailAjRecord);
            }
        }
    }

    /**
     * 缓存育儿假发放记录
     */
    public void flushPLGrantRecords(long attFileBoId, List<ParentalLeaveGrantRecord> records) {
        if (!WTCCollections.isEmpty(records)) {
            // Records are grouped by the attFileBoId argument, not this runtime's field, and
            // appended to a synchronized list, so repeated calls accumulate.
            plGrantRecordMap.computeIfAbsent(attFileBoId,
                    k -> Collections.synchronizedList(new ArrayList<>())).addAll(records);
        }
    }

    /**
     * 记录需要真实删除的育儿假发放记录ID
     */
    public void addPLGrantDeleteIds(Set<Long> ids) {
        if (!WTCCollections.isEmpty(ids)) {
            plGrantDeleteIds.addAll(ids);
        }
    }

    /**
     * 获取所有缓存的育儿假发放记录
     */
    public List<ParentalLeaveGrantRecord> getAllPLGrantRecords() {
        // Flattens the lists of all files into a new list.
        return plGrantRecordMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * 获取需要真实删除的育儿假发放记录ID
     */
    public Set<Long> getPLGrantDeleteIds() {
        // Returns the live set; adding to it changes what flush deletes.
        return plGrantDeleteIds;
    }

    /**
     * 记录需要标记无效的育儿假发放记录ID
     */
    public void addPLGrantInvalidIds(Set<Long> ids) {
        if (!WTCCollections.isEmpty(ids)) {
            plGrantInvalidIds.addAll(ids);
        }
    }

    /**
     * 获取需要标记无效的育儿假发放记录ID
     */
    public Set<Long> getPLGrantInvalidIds() {
        return plGrantInvalidIds;
    }


    public List<BillApply> getNeedStoreBillPackage(Collection<BillApply> mainBillList) {
        // Bill ids plus the distinct parent ids go to deleteBillApplyPackage, so this call deletes
        // before it filters; e.g. bills 10 and 11 with parent 5 give the id list [10, 11, 5].
        List<Long> collect = mainBillList.stream().map(BillApply::getId).collect(Collectors.toList());
        collect.addAll(mainBillList.stream().map(BillApply::getParentId).collect(Collectors.toSet()));
        QTDealRecordDBService.deleteBillApplyPackage(collect);
        // Same filter as getDirtyBillApplyPackage, applied to the given bills.
        final Set<Long> storeBillIdSet = getWaitStoreBillDeal().stream().map(QTBillDeal::getBillId).collect(Collectors.toSet());
        return mainBillList.stream().filter(ele -> storeBillIdSet.contains(ele.getId())).collect(Collectors.toList());
    }

    /**
     * 数据持久化，完成后通知扣减锚点
     */
    public void flushDB(boolean excludeEmptyBillDeal) {
        // A discarded runtime writes nothing and the anchor is not notified.
        if (this.discard) {
            return;
        }
        Set<Long> waitDeleteBillDealPk = getWaitDelBillDealPk();
        QTDealRecordDBService.deleteBDByPK(waitDeleteBillDealPk);
        QTDealRecordDBService.deleteBEDByBDID(waitDeleteBillDealPk);
        // Empty used deals are left out of saving only when excludeEmptyBillDeal is true;
        // otherwise they are saved as they are.
        List<QTBillDeal> waitStoreBD = getWaitStoreBillDeal();
        // 去除空的无法保存的QTBillDeal
        waitStoreBD.removeIf(next -> excludeEmptyBillDeal && DealStatus.USED.code.equals(next.getDealState()) && WTCCollections.isEmpty(next.getEntryDealList()));
        QTDealRecordDBService.saveBD(waitStoreBD);
        QTDealRecordDBService.saveBD2Archive(waitStoreBD);
        final List<QTBillEntryDeal> waitStoreBED = waitStoreBD.stream()
                .flatMap(billDeal -> billDeal.getEntryDealList().stream()).collect(Collectors.toList());
        // 1.1 先构建明细id和原始id的映射，并将额度明细的id恢复为原始id
        Map<Long, Long> tmpMap = new HashMap<>(16);
        // Here the map is built after the deals are saved but before their entries are saved,
        // which is when the rewritten ids are needed.
        for (QTLineDetail qtLineDetail : getAllDirtyDetail()) {
            long originalId = qtLineDetail.getOriginalId();
            if (originalId > 0L) {
                tmpMap.put(qtLineDetail.getId(), originalId);
                qtLineDetail.recoverIdByOriginalId();
            }
        }
        // 1.2 将QTBillEntryDeal中的QTSummaryDetailId替换为原始id
        for (QTBillEntryDeal bed : waitStoreBED) {
            for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                long qtSummaryDetailId = bedd.getQtSummaryDetailId();
                Long originalId = tmpMap.get(qtSummaryDetailId);
                if (originalId != null && originalId > 0L) {
                    bedd.setQtSummaryDetailId(originalId);
                }
            }
        }
        QTDealRecordDBService.saveBED(waitStoreBED);
        QTDealRecordDBService.saveBED2Archive(waitStoreBED);
        final List<QTBillDeal> waitUpdateBD = getWaitUpdateBillDeal();
        // 已使用但没有分录的单据处理关系直接删除
        Set<Long> update2EmptyBDIDSet = waitUpdateBD.stream().filter(ele -> DealStatus.USED.code.equals(ele.getDealState()) && WTCCollections.isEmpty(ele.getEntryDealList()))
                .map(QTBillDeal::getId).collect(Collectors.toSet());
        // These deletes run whatever excludeEmptyBillDeal is; the flag only decides whether the
        // same deals are also left out of the update below.
        QTDealRecordDBService.deleteBDByPK(update2EmptyBDIDSet);
        QTDealRecordDBService.deleteBEDByBDID(update2EmptyBDIDSet);

        // 去除空的无法保存的QTBillDeal
        waitUpdateBD.removeIf(next -> excludeEmptyBillDeal && DealStatus.USED.code.equals(next.getDealState()) && WTCCollections.isEmpty(next.getEntryDealList()));
        QTDealRecordDBService.updateOrInsertBD(waitUpdateBD);
        QTDealRecordDBService.updateOrInsertBD2Archive(waitUpdateBD);
        final List<QTBillEntryDeal> waitUpdateBED = waitUpdateBD.stream()
                .flatMap(billDeal -> billDeal.getEntryDealList().stream()).collect(Collectors.toList());
        // Rewritten with the map built above from the dirty details.
        for (QTBillEntryDeal bed : waitUpdateBED) {
            for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                long qtSummaryDetailId = bedd.getQtSummaryDetailId();
                Long originalId = tmpMap.get(qtSummaryDetailId);
                if (originalId != null && originalId > 0L) {
                    bedd.setQtSummaryDetailId(originalId);
                }
            }
        }
        QTDealRecordDBService.updateOrInsertBED(waitUpdateBED);
        QTDealRecordDBService.updateOrInsertBED2Archive(waitUpdateBED);

        // 原始id不能作为删除ID
        Set<Long> allWaitDelLineDetailPK = new HashSet<>(getAllWaitDelLineDetailPK());
        // Same rule as in flush: an id a dirty detail is saved under stays out of the delete set.
        allWaitDelLineDetailPK.removeAll(tmpMap.values());
        QTLineDetailDBService.deleteByPK(allWaitDelLineDetailPK);
        QTLineDetailDBService.saveOrUpdateLineDetail(getAllDirtyDetail());

        // Called only after line details are written, with this runtime as argument.
        QTDeductAnchor.afterFlushLineDetail(this);
    }


    /**
     * 传入的额度明细Id中尚未进入额度池的，从数据库加载后放入额度池
     */
    public void plusPoolByDetailID(Set<Long> wantCacheDetailIdSet) {
        // Only ids missing from detailCache are loaded; ids queued for deletion are still loaded,
        // but plusPool then skips them.
        List<Long> collect = wantCacheDetailIdSet.stream().filter(ele -> !detailCache.containsKey(ele)).collect(Collectors.toList());
        if (!collect.isEmpty()) {
            // 本轮交易缓存中没有的明细从数据库加载
            plusPool(QTLineDetailDBService.loadLineDetail(collect).values());
        }
    }

    /**
     * put到额度池中的多个缓存池中，并标记为脏数据
     */
    public void plusPoolAndMarkDirty(Collection<QTLineDetail> details) {
        // Two passes: the first claims each new id in detailCache so a duplicate in the input is
        // kept once, the second builds the pool wrappers.
        List<QTLineDetail> needCacheDetailList = new ArrayList<>(16);
        for (QTLineDetail detail : details) {
            if (!detailCache.containsKey(detail.getId()) && !waitDelLineDetailPK.contains(detail.getId())) {
                detailCache.put(detail.getId(), detail);
                needCacheDetailList.add(detail);
            }
        }
        for (QTLineDetail detail : needCacheDetailList) {
            AffluentQTLineDetail affluentQTDetail = new AffluentQTLineDetail(detail);
            // A pending extra quota moves onto the wrapper and out of extraDetailMap; e.g. an
            // extra entry with usable value 2 gives the wrapper extra value 2.
            if (!this.extraDetailMap.isEmpty()) {
                QTLineDetail ext = extraDetailMap.remove(detail.getId());
                if (ext != null) {
                    BigDecimal extraValue = ext.getUsableValue();
                    affluentQTDetail.setExtraValue(extraValue);
                }
            }
            poolDetailMap.computeIfAbsent(detail.getQtTypeId(), key -> new ArrayList<>(16)).add(affluentQTDetail);
            affluentDetailMap.put(detail.getId(), affluentQTDetail);
            newDirtyDetailCache.put(detail.getId(), detail);
        }
        // Only newly pooled details are marked dirty; a detail already in the pool is neither
        // replaced nor marked.
        for (QTLineDetail qtLineDetail : needCacheDetailList) {
            markDirty(qtLineDetail);
        }
    }

    /**
     * put到额度池中的多个缓存池中
     */
    public void plusPool(Collection<QTLineDetail> details) {
        // Same as plusPoolAndMarkDirty without newDirtyDetailCache and without marking dirty, so
        // loaded details are saved only if later fetched through getDetail or marked.
        List<QTLineDetail> needCacheDetailList = new ArrayList<>(16);
        for (QTLineDetail detail : details) {
            if (!detailCache.containsKey(detail.getId()) && !waitDelLineDetailPK.contains(detail.getId())) {
                detailCache.put(detail.getId(), detail);
                needCacheDetailList.add(detail);
            }
        }

        for (QTLineDetail detail : needCacheDetailList) {
            AffluentQTLineDetail affluentQTDetail = new AffluentQTLineDetail(detail);
            if (!this.extraDetailMap.isEmpty()) {
                QTLineDetail ext = extraDetailMap.remove(detail.getId());
                if (ext != null) {
                    BigDecimal extraValue = ext.getUsableValue();
                    affluentQTDetail.setExtraValue(extraValue);
                }
            }
            poolDetailMap.computeIfAbsent(detail.getQtTypeId(), key -> new ArrayList<>(16)).add(affluentQTDetail);
            affluentDetailMap.put(detail.getId(), affluentQTDetail);
        }
    }

    /**
     * 清理所有有效的额外额度
     */
    public void clearExtraSlotMapEffective() {
        // Drops pending extras and zeroes the extra value of every pooled wrapper.
        extraDetailMap.clear();
        for (AffluentQTLineDetail value : affluentDetailMap.values()) {
            value.setExtraValue(BigDecimal.ZERO);
        }
    }

    /**
     * 设置当前交易环境额外明细，已在额度池中的明细累加额外额度，其余暂存等待进入额度池
     */
    public void setExtraSlotMap(Map<Long, QTLineDetail> inputExtraSlotMap) {
        // Replaces pending extras but not the extra values already on pooled wrappers, which are
        // added to; call clearExtraSlotMapEffective first to start from zero.
        this.extraDetailMap.clear();
        for (Map.Entry<Long, QTLineDetail> entry : inputExtraSlotMap.entrySet()) {
            Long detailId = entry.getKey();
            if (waitDelLineDetailPK.contains(detailId)) {
                continue;
            }
            QTLineDetail ext = entry.getValue();
            QTLineDetail cache = detailCache.get(detailId);
            if (cache == null) {
                extraDetailMap.put(detailId, ext);
            } else {
                AffluentQTLineDetail affluentDetail = affluentDetailMap.get(detailId);
                // Pooled details accumulate: a wrapper with extra 1 and an input usable value 3
                // ends with extra 4.
                affluentDetail.setExtraValue(affluentDetail.getExtraValue().add(ext.getUsableValue()));
            }
        }
    }

    /**
     * 根据detailId 获取一条额度明细，并标记为脏数据
     */
    public QTLineDetail getDetail(long qtSummaryDetailId) {
        // Returns null for an id not in the pool, and markDirty ignores null; any detail found
        // will be saved at flush, so a read-only lookup should use lookDetailQTTypeId.
        QTLineDetail detail = detailCache.get(qtSummaryDetailId);
        markDirty(detail);
        return detail;
    }

    /**
     * 根据额度明细id 获取额度类型id，不存在时返回0
     */
    public long lookDetailQTTypeId(long qtSummaryDetailId) {
        QTLineDetail detail = detailCache.get(qtSummaryDetailId);
        return detail == null ? 0 : detail.getQtTypeId();
    }

    /**
     * 加入扣减规则的缓存，且只能加入不存在的，同key保持同Value
     */
    public void plusDeductRuleMap(Map<Long, QTDeductRule> newDeductRuleMap) {
        // Existing rules win: if rule 3 is cached, a new value for key 3 is ignored.
        for (Map.Entry<Long, QTDeductRule> entry : newDeductRuleMap.entrySet()) {
            this.deductRuleMap.putIfAbsent(entry.getKey(), entry.getValue());
        }
    }

    public List<AffluentQTLineDetail> getUnSortDetailList(Long qtTypeId) {
        // Returns the live pool list for the type, so sorting or editing it changes the pool; an
        // unknown type gives an immutable empty list.
        return poolDetailMap.getOrDefault(qtTypeId, Collections.emptyList());
    }

    public List<AffluentQTLineDetail> getMergedUnSortDetailList(List<Long> qtTypeIdList) {
        // A new list in the order of the given type ids; the wrappers are shared with the pool.
        List<AffluentQTLineDetail> res = new ArrayList<>(qtTypeIdList.size());
        for (Long qtTypeId : qtTypeIdList) {
            res.addAll(getUnSortDetailList(qtTypeId));
        }
        return res;
    }

    /**
     * 获取排序后的合并额度池，按照传入的优先级排序器的配置进行排序
     */
    public List<AffluentQTLineDetail> getMergedSortDetailList(List<Long> qtTypeIdList, DetailComparatorPackage comparatorPackage) {
        List<AffluentQTLineDetail> res = getMergedUnSortDetailList(qtTypeIdList);
        // With a null comparator package the merged list stays in pool order.
        if (comparatorPackage != null) {
            comparatorPackage.sort(res);
        }
        return res;
    }

    public QTDeductRule getQTDeductRule(long deductionRuleId) {
        return deductRuleMap.get(deductionRuleId);
    }

    public void updateApplyTime(Date date) {
        this.applyTime = date;
    }

    public boolean isWaitDelBillDeal(long billDealPK) {
        return waitDelBillDealPk.contains(billDealPK);
    }

    public void addWaitDelBillDealPk(long bdPK) {
        // Removing the pending insert first keeps a deal from being both saved and deleted in the
        // same flush.
        this.waitStoreBillDeal.remove(bdPK);
        this.waitDelBillDealPk.add(bdPK);
    }

    public Set<Long> getWaitDelBillDealPk() {
        return waitDelBillDealPk;
    }

    public QTBillDeal getWaitStoreBillDeal(long bdPK) {
        return waitStoreBillDeal.get(bdPK);
    }

    public QTBillDeal getWaitStoreBillDealByBillId(long billId) {
        // Linear scan that returns the first deal with that bill id, or null.
        for (QTBillDeal value : this.waitStoreBillDeal.values()) {
            if (billId == value.getBillId()) {
                return value;
            }
        }
        return null;
    }

    public Map<Long, QTBillDeal> getWaitStoreBillDealByBillId(Set<Long> billIdSet) {
        Map<Long, QTBillDeal> res = new HashMap<>(billIdSet.size());
        // If two waiting deals share a bill id, the one seen last in map order is kept.
        for (QTBillDeal value : this.waitStoreBillDeal.values()) {
            if (billIdSet.contains(value.getBillId())) {
                res.put(value.getBillId(), value);
            }
        }
        return res;
    }

    public void addWaitStoreBillDeal(QTBillDeal billDeal) {
        this.waitStoreBillDeal.put(billDeal.getId(), billDeal);
    }

    public void addWaitUpdateBillDeal(QTBillDeal billDeal) {
        this.waitUpdateBillDeal.put(billDeal.getId(), billDeal);
    }

    public List<QTBillDeal> getWaitStoreBillDeal() {
        // Copies, so flush and flushDB can call removeIf on the result without changing the
        // queues.
        return new ArrayList<>(waitStoreBillDeal.values());
    }

    public List<QTBillDeal> getWaitUpdateBillDeal() {
        return new ArrayList<>(waitUpdateBillDeal.values());
    }

    public void delLineDetailByLogicKey(Set<DetailLogicKey> needDelDetailSet) {
        // Matches by building a DetailLogicKey for each cached detail, so only pooled details can
        // be deleted this way.
        List<QTLineDetail> needDelDetailIdList = detailCache.values().stream().filter(detail ->
                        needDelDetailSet.contains(new DetailLogicKey(detail)))
                .collect(Collectors.toList());
        for (QTLineDetail qtLineDetail : needDelDetailIdList) {
            addWaitDelLineDetailPK(qtLineDetail.getId());
        }
    }

    public void addWaitDelLineDetailPK(long detailPK) {
        // The dirty entry is kept for details added in this round through plusPoolAndMarkDirty;
        // for others it is dropped so a deleted detail is not saved again.
        boolean notExistOld = this.waitDelLineDetailPK.add(detailPK);
        if (!this.newDirtyDetailCache.containsKey(detailPK)) {
            this.dirtyDetailMap.remove(detailPK);
        }
        // Cache removal happens only on the first add, so repeated calls only redo the dirty
        // check; the pool list of the detail's type is scanned by id.
        if (notExistOld) {
            detailCache.remove(detailPK);
            this.extraDetailMap.remove(detailPK);
            AffluentQTLineDetail remove = affluentDetailMap.remove(detailPK);
            if (remove != null) {
                long qtTypeId = remove.getSrc().getQtTypeId();
                poolDetailMap.get(qtTypeId).removeIf(detail -> detail.getSrc().getId() == detailPK);
            }
        }
    }

    public Set<Long> getAllWaitDelLineDetailPK() {
        return waitDelLineDetailPK;
    }

    public Collection<QTLineDetail> getAllDirtyDetail() {
        // Live view of the dirty map, read at flush after the id rewrite.
        return dirtyDetailMap.values();
    }

    public void markDirty(QTLineDetail detail) {
        if (detail != null) {
            dirtyDetailMap.put(detail.getId(), detail);
        }
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public Map<Long, QTDeductRule> getDeductRuleMap() {
        return deductRuleMap;
    }

    public void setDeductRuleMap(Map<Long, QTDeductRule> deductRuleMap) {
        // Replaces the map object itself, so plusDeductRuleMap afterwards writes into whatever map
        // was passed in.
        this.deductRuleMap = deductRuleMap;
    }

    public QTCarryDownRecord getQtCarryDownRecordByLineDetailId(Long qtLLineDetailId) {
        return qtCarryDownRecordMap.get(qtLLineDetailId);
    }

    public List<QTIssueRecord> getIssueRecordsByLineDetailId(Long qtLLineDetailId) {
        // Returns null, not an empty list, when no record exists.
        return qtIssueRecordMap.get(qtLLineDetailId);
    }

    public Collection<QTCarryDownRecord> getAllQtCarryDownRecords() {
        return qtCarryDownRecordMap.values();
    }

    public List<QTIssueRecord> getAllQtIssueRecords() {
        return qtIssueRecordMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    public QTLineDetailAjRecord getQtLineDetailAjRecrdByLineDetailId(Long qtLineDetailId) {
        return qtLineDetailAjRecordMap.get(qtLineDetailId);
    }

    public Collection<QTLineDetailAjRecord> getAllQtLineDetailAjRecords() {
        return qtLineDetailAjRecordMap.values();
    }

    public void logDeductRuntime(Log log) {
        // Logs the rule cache and the pool by quota type under the batch number.
        log.info("batchNum={} deductRuntime deductRuleMap={}", this.batchNum, this.deductRuleMap);
        log.info("batchNum={} deductRuntime poolDetailMap={}", this.batchNum, this.poolDetailMap);
    }

    public String getDiscardStr() {
        return discardStr;
    }

    public void setDiscardStr(String discardStr) {
        this.discardStr = discardStr;
    }
}
