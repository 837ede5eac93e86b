/*
 * Converts quota bill processing records between DynamicObjects and the QTBillDeal,
 * QTBillEntryDeal and QTBillEntryDealDetail models, doing only field copying. Each level has a
 * private copy from DynamicObject to model and a public copy in the other direction, with parse
 * methods wrapping them. Reading an entry deal also reads its "entryentity" rows into a detail
 * list. Writing one builds those rows from the entry type found in metadata. An archive flag
 * selects the history entities instead of the live ones.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;

/**
 * 账单处理流程 DynamicObject  <-> Entity 的中间层, 只处理转换
 * 
 */
public class QTDealRecordConverter {

    /**
     * Creates a blank object of the named entity's type from metadata; it is not loaded from the
     * database.
     */
    public static DynamicObject newDyn(String entityNumber) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
    }

    /**
     * Private reading overload. The public overload with the same name copies in the opposite
     * direction.
     */
    private static void copyBEDDAttr(DynamicObject dyn, QTBillEntryDealDetail res) {
        res.setPk(dyn.getLong("id"));
        res.setDeductSource(dyn.getString("deductsource"));
        res.setSeq(dyn.getInt("seq"));
        res.setQtSummaryDetailId(dyn.getLong("qtsummarydetail.id"));
        res.setApplyValue(dyn.getBigDecimal("dapplyvalue"));
    }

    public static void copyBEDDAttr(QTBillEntryDealDetail from, DynamicObject to) {
        to.set("id", from.getPk());
        to.set("deductsource", from.getDeductSource());
        to.set("seq", from.getSeq());
        // The summary detail is written by its bare id, while reading takes it from
        // "qtsummarydetail.id".
        to.set("qtsummarydetail", from.getQtSummaryDetailId());
        to.set("dapplyvalue", from.getApplyValue());
    }

    public static QTBillEntryDealDetail parseBEDD(DynamicObject dyn) {
        QTBillEntryDealDetail res = new QTBillEntryDealDetail();
        copyBEDDAttr(dyn, res);
        return res;
    }

    private static void copyBEDAttr(DynamicObject from, QTBillEntryDeal to) {
        to.setId(from.getLong("id"));
        to.setPid(from.getLong("pid.id"));
        to.setBillEntryId(from.getLong("billentryid"));
        to.setDeductRuleId(from.getLong("deductrule.id"));
        to.setApplyValue(from.getBigDecimal("applyvalue"));
        to.setApplyUnit(from.getString("applyunit"));
        to.setStartDate(from.getDate("startdate"));
        to.setEndDate(from.getDate("enddate"));
    }

    public static void copyBEDAttr(QTBillEntryDeal bed, DynamicObject res) {
        res.set("id", bed.getId());
        res.set("pid", bed.getPid());
        res.set("billentryid", bed.getBillEntryId());
        res.set("deductrule", bed.getDeductRuleId());
        res.set("applyvalue", bed.getApplyValue());
        res.set("applyunit", bed.getApplyUnit());
        res.set("startdate", bed.getStartDate());
        res.set("enddate", bed.getEndDate());
    }

    public static QTBillEntryDeal parse2BED(DynamicObject bedDyn) {
        QTBillEntryDeal res = new QTBillEntryDeal();
        copyBEDAttr(bedDyn, res);
        // Each row in the "entryentity" collection becomes one detail, in the collection's order.
        DynamicObjectCollection entries = bedDyn.getDynamicObjectCollection("entryentity");
        List<QTBillEntryDealDetail> detailList =
            entries.stream().map(QTDealRecordConverter::parseBEDD).collect(Collectors.toList());
        res.setDetailList(detailList);
        return res;
    }

    public static DynamicObject parse2BED(QTBillEntryDeal bed, boolean archive) {
        // With archive true, both the entry deal and its header use the history entities.
        // Otherwise both use the live ones.
        DynamicObject res = archive ? newDyn("wtp_qtbillentrydealhis") : newDyn("wtp_qtbillentrydeal");
        DynamicObject bdDyn = archive ? newDyn("wtp_qtbilldealhis") : newDyn("wtp_qtbilldeal");
        // The header set here is a new, empty bill deal object. copyBEDAttr then writes "pid"
        // again with the model's pid value.
        res.set("pid", bdDyn);
        copyBEDAttr(bed, res);

        // The row type comes from the "entryentity" property's metadata, so new rows match the
        // entry's schema.
        EntryProp entryProp = (EntryProp)res.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType)entryProp.getItemType();
        DynamicObjectCollection entries = res.getDynamicObjectCollection("entryentity");
        // Each detail adds one row to the entry collection, in the order of the detail list.
        for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
            DynamicObject newRow = new DynamicObject(entryType);
            copyBEDDAttr(bedd, newRow);
            entries.add(newRow);
        }
        return res;
    }

    private static void copyBDAttr(DynamicObject bdDyn, QTBillDeal billDeal) {
        billDeal.setId(bdDyn.getLong("id"));
        billDeal.setSrcID(bdDyn.getLong("srcid"));
        billDeal.setSrcPID(bdDyn.getLong("srcpid"));
        billDeal.setChainID(bdDyn.getLong("chainid"));
        billDeal.setBatchNum(bdDyn.getString("batchnum"));
        billDeal.setAttFileBoId(bdDyn.getLong("attfileboid"));
        billDeal.setParentBillId(bdDyn.getLong("parentbillid"));
        billDeal.setBillId(bdDyn.getLong("billid"));
        billDeal.setBillNumber(bdDyn.getString("billnumber"));
        billDeal.setDealOperate(bdDyn.getString("dealoperate"));
        billDeal.setDealState(bdDyn.getString("dealstate"));
        billDeal.setApplyTime(bdDyn.getDate("applytime"));
    }

    public static void copyBDAttr(QTBillDeal bill, DynamicObject bdDyn) {
        bdDyn.set("id", bill.getId());
        bdDyn.set("srcid", bill.getSrcID());
        bdDyn.set("srcpid", bill.getSrcPID());
        bdDyn.set("chainid", bill.getChainID());
        bdDyn.set("batchnum", bill.getBatchNum());
        bdDyn.set("attfileboid", bill.getAttFileBoId());
        bdDyn.set("parentbillid", bill.getParentBillId());
        bdDyn.set("billid", bill.getBillId());
        bdDyn.set("billnumber", bill.getBillNumber());
        bdDyn.set("dealoperate", bill.getDealOperate());
        bdDyn.set("dealstate", bill.getDealState());
        bdDyn.set("applytime", bill.getApplyTime());
    }

    public static QTBillDeal parse2BD(DynamicObject bdDyn) {
        QTBillDeal billDeal = new QTBillDeal();
        copyBDAttr(bdDyn, billDeal);
        // Entry deals are not read from the header row. The list starts empty, with capacity 16,
        // for callers to fill.
        billDeal.setEntryDealList(new ArrayList<>(16));
        return billDeal;
    }

    public static DynamicObject parse2BD(QTBillDeal bill, boolean archive) {
        // Builds only the header. Entry deals are converted separately through parse2BED.
        DynamicObject bdDyn = archive ? newDyn("wtp_qtbilldealhis") : newDyn("wtp_qtbilldeal");
        copyBDAttr(bill, bdDyn);
        return bdDyn;
    }

}
