/*
 * Reads and writes bill deals (wtp_qtbilldeal) and their entry deals (wtp_qtbillentrydeal, whose
 * entryentity rows are the entry deal details), the archive copies of both (the ...his entities)
 * and the bill apply packages (wtp_qtbillapplypackage), converting through
 * QTDealRecordConverter. Every write accepts an empty input, because the runtimes flush each kind
 * of record whether or not they hold any.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

/**
 * 单据处理关系数据库层处理服务
 */
public class QTDealRecordDBService {

    /**
     * One DAO per entity; the his DAOs serve only the archive writes, while every read here goes
     * to the live bill deal and entry deal entities.
     */
    private static final HRBaseServiceHelper bdDao = new HRBaseServiceHelper("wtp_qtbilldeal");
    private static final HRBaseServiceHelper bdHisDao = new HRBaseServiceHelper("wtp_qtbilldealhis");
    private static final HRBaseServiceHelper bedDao = new HRBaseServiceHelper("wtp_qtbillentrydeal");
    private static final HRBaseServiceHelper bedHisDao = new HRBaseServiceHelper("wtp_qtbillentrydealhis");
    private static final HRBaseServiceHelper packageDao = new HRBaseServiceHelper("wtp_qtbillapplypackage");

    /**
     * Null when no deal has this id; with loadBED the deal comes back with its entry deals and
     * their details.
     */
    public static QTBillDeal loadBDByPK(long bdId, boolean loadBED) {
        List<QTBillDeal> list = loadBD(new QFilter("id", "=", bdId), loadBED);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * If several deals carry the same bill id, the first one loaded is returned and the rest are
     * ignored.
     */
    public static QTBillDeal loadBDByBillId(long billId, boolean loadBED) {
        List<QTBillDeal> list = loadBD(new QFilter("billid", "=", billId), loadBED);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return key单据id，value单据处理关系
     */
    public static Map<Long, QTBillDeal> loadBDByBillId(List<Long> billIds, boolean loadBED) {
        // The merge function keeps the first deal per bill id, so duplicate bill ids do not make
        // toMap throw; bills without a deal get no key.
        return loadBD(new QFilter("billid", "in", billIds), loadBED).stream()
                .collect(Collectors.toMap(QTBillDeal::getBillId, Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Loads the deals of the filter; with loadBED their entry deals, with their details, fill
     * each deal's entry list.
     */
    private static List<QTBillDeal> loadBD(QFilter filter, boolean loadBED) {
        List<QTBillDeal> res = Arrays.stream(bdDao.loadDynamicObjectArray(filter.toArray()))
                .map(QTDealRecordConverter::parse2BD).collect(Collectors.toList());
        // The second query runs only when entry deals are wanted and at least one deal was found,
        // which also avoids an in filter over an empty set.
        if (loadBED && !res.isEmpty()) {
            // No merge function here, so a repeated deal id would make toMap throw
            // IllegalStateException.
            Map<Long, QTBillDeal> bdMap = res.stream().collect(Collectors.toMap(QTBillDeal::getId, Function.identity()));
            QFilter bedFilter = new QFilter("pid", "in", bdMap.keySet());
            for (DynamicObject bedDyn : bedDao.loadDynamicObjectArray(bedFilter.toArray())) {
                QTBillEntryDeal bed = QTDealRecordConverter.parse2BED(bedDyn);
                // Each entry deal's pid is one of bdMap's keys because the filter selected only
                // those, so get finds its parent deal.
                bdMap.get(bed.getPid()).getEntryDealList().add(bed);
            }
        }
        return res;
    }

    /**
     * 查询单据的单据处理关系，不存在时返回null
     */
    public static DynamicObject queryBDByBillId(String select, long billId) {
        return bdDao.queryOriginalOne(select, new QFilter("billid", "=", billId).toArray());
    }

    public static DynamicObject[] queryBDByBillIds(String select, List<Long> billIds) {
        return bdDao.queryOriginalArray(select, new QFilter("billid", "in", billIds).toArray());
    }

    public static List<DynamicObject> queryBDByChainIds(String select, Set<Long> chainIds) {
        return bdDao.queryOriginalCollection(select, new QFilter("chainid", "in", chainIds).toArray());
    }

    /**
     * @return key单据处理关系id，value其子单据处理关系（含分录）
     */
    public static Map<Long, List<DynamicObject>> queryBEDByBDID(String select, List<Long> bdIds) {
        // Deals without any entry deal get no key, so get returns null for them.
        DynamicObject[] beds = bedDao.query(select, new QFilter("pid", "in", bdIds).toArray());
        return Arrays.stream(beds).collect(Collectors.groupingBy(bed -> bed.getLong("pid")));
    }

    public static void deleteBDByPK(Set<Long> bdIds) {
        bdDao.deleteByFilter(new QFilter("id", "in", bdIds).toArray());
    }

    public static void deleteBEDByBDID(Set<Long> bdIds) {
        bedDao.deleteByFilter(new QFilter("pid", "in", bdIds).toArray());
    }

    public static void saveBD(List<QTBillDeal> bds) {
        // Deals are converted in list order, which lets the loop below pair dyns[i] with
        // bds.get(i).
        DynamicObject[] dyns = bds.stream().map(bd -> QTDealRecordConverter.parse2BD(bd, false)).toArray(DynamicObject[]::new);
        bdDao.save(dyns);
        // Copies the id each saved object holds back into its deal, e.g. the id of dyns[1] goes to
        // bds.get(1).
        for (int i = 0; i < dyns.length; i++) {
            bds.get(i).setId(dyns[i].getLong("id"));
        }
    }

    public static void saveBD2Archive(List<QTBillDeal> bds) {
        // Archive rows are built with the archive flag true, and no ids are read back, so the
        // deals keep their live ids.
        bdHisDao.save(bds.stream().map(bd -> QTDealRecordConverter.parse2BD(bd, true)).toArray(DynamicObject[]::new));
    }

    public static void saveBED(List<QTBillEntryDeal> beds) {
        DynamicObject[] dyns = beds.stream().map(bed -> QTDealRecordConverter.parse2BED(bed, false)).toArray(DynamicObject[]::new);
        bedDao.save(dyns);
        for (int i = 0; i < dyns.length; i++) {
            beds.get(i).setId(dyns[i].getLong("id"));
        }
    }

    public static void saveBED2Archive(List<QTBillEntryDeal> beds) {
        bedHisDao.save(beds.stream().map(bed -> QTDealRecordConverter.parse2BED(bed, true)).toArray(DynamicObject[]::new));
    }

    public static void updateOrInsertBD(List<QTBillDeal> bds) {
        // Converts with the archive flag false and hands all rows to update in one call; unlike
        // saveBD, ids are not copied back.
        bdDao.update(bds.stream().map(bd -> QTDealRecordConverter.parse2BD(bd, false)).toArray(DynamicObject[]::new));
    }

    public static void updateOrInsertBD2Archive(List<QTBillDeal> bds) {
        bdHisDao.update(bds.stream().map(bd -> QTDealRecordConverter.parse2BD(bd, true)).toArray(DynamicObject[]::new));
    }

    public static void updateOrInsertBED(List<QTBillEntryDeal> beds) {
        bedDao.update(beds.stream().map(bed -> QTDealRecordConverter.parse2BED(bed, false)).toArray(DynamicObject[]::new));
    }

    public static void updateOrInsertBED2Archive(List<QTBillEntryDeal> beds) {
        bedHisDao.update(beds.stream().map(bed -> QTDealRecordConverter.parse2BED(bed, true)).toArray(DynamicObject[]::new));
    }

    /**
     * 保存业务单据的申请包，每张单据一行
     */
    public static void saveBillApplyPackage(List<BillApply> bills) {
        // One row per bill in list order: billid for lookup and for deleteBillApplyPackage,
        // package holding the whole BillApply as fastjson JSON text; an empty list saves an empty
        // array.
        DynamicObject[] dyns = new DynamicObject[bills.size()];
        for (int i = 0; i < dyns.length; i++) {
            dyns[i] = packageDao.generateEmptyDynamicObject();
            dyns[i].set("billid", bills.get(i).getId());
            dyns[i].set("package", JSON.toJSONString(bills.get(i)));
        }
        packageDao.save(dyns);
    }

    public static void deleteBillApplyPackage(Collection<Long> billIds) {
        // Removes every package row whose billid is in the collection, all rows of a bill if it
        // has several.
        packageDao.deleteByFilter(new QFilter("billid", "in", billIds).toArray());
    }
}
