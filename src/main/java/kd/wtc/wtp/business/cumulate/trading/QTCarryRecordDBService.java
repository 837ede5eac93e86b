/*
 * Loads and stores carry-down records for quota line details in wtte_qtcarrydownrecord. Queries
 * project the SELECT fields into plain rows, and parseFromDyn maps each row to a
 * QTCarryDownRecord. Saving runs the other way: each record becomes a fresh DynamicObject through
 * parseFromEntity, and the whole batch is saved at once. Deletion removes every record tied to the
 * given line details.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;

/**
 * 清单明细结转记录单DBService
 *
 */
public class QTCarryRecordDBService
{
    /**
     * The shared instance is obtained from the application context as a bean rather than built
     * with new, and it is cast to this class.
     */
    public static final QTCarryRecordDBService INSTANCE =
        WTCAppContextHelper.getBean(QTCarryRecordDBService.class);

    /**
     * All reads, saves and deletes in this class go through this one static helper.
     */
    public static final HRBaseServiceHelper QTCARRYRECORDSERVICE = new HRBaseServiceHelper("wtte_qtcarrydownrecord");


    /**
     * Joined with commas on every query. Only these six properties are read back, even though
     * copyAttr writes more fields.
     */
    public static List<String> SELECT = Arrays.asList("id", "carrymethod","pastvalueid.id","slementvalueid.id","cdedvalueid.id","qtlinedetail");

    public static QTCarryRecordDBService getInstance()
    {
        return INSTANCE;
    }

    public List<QTCarryDownRecord> getQTCarryDownRecordList(QFilter qFilter)
    {
        // A null filter returns an immutable empty list rather than querying every record.
        if (qFilter == null) {
            return Collections.emptyList();
        }
        DynamicObjectCollection qtCarryDownRecordDyList = getQTCarryDownRecords(qFilter);
        if (WTCCollections.isEmpty(qtCarryDownRecordDyList)) {
            return Collections.emptyList();
        }
        List<QTCarryDownRecord> qtCarryDownRecords = new ArrayList<>(qtCarryDownRecordDyList.size());
        for (DynamicObject qtCarryDownRecordDy : qtCarryDownRecordDyList) {
            QTCarryDownRecord qtCarryDownRecord = parseFromDyn(qtCarryDownRecordDy);
            // parseFromDyn returns null only for a null row, so this check just keeps null rows
            // out of the list.
            if (qtCarryDownRecord != null) {
                qtCarryDownRecords.add(qtCarryDownRecord);
            }
        }
        return qtCarryDownRecords;
    }

    public DynamicObjectCollection getQTCarryDownRecords(QFilter qFilter)
    {
        if (qFilter == null) {
            return new DynamicObjectCollection();
        }
        // Returns plain rows, so the reference columns must be read by their selected ".id" names.
        final DynamicObjectCollection qtCarryDownRecordDyList = QTCARRYRECORDSERVICE.queryOriginalCollection(String.join(",", SELECT),
            new QFilter[] {qFilter});
        return qtCarryDownRecordDyList;
    }

    public QTCarryDownRecord parseFromDyn(DynamicObject dyn) {
        if (dyn == null){
            return null;
        }
        QTCarryDownRecord detailCarryRecord = new QTCarryDownRecord();
        copyAttr(dyn, detailCarryRecord);
        return detailCarryRecord;
    }

    private void copyAttr(DynamicObject from, QTCarryDownRecord to)
    {
        to.setId(from.getLong("id"));
        // The line detail is read from the bare "qtlinedetail" name as a long, unlike the value
        // ids, which use ".id" paths.
        to.setQtlineDetailId(from.getLong("qtlinedetail"));
        to.setSettlementValueId(from.getLong("slementvalueid.id"));
        to.setPastValueId(from.getLong("pastvalueid.id"));
        to.setCarryDownedValueId(from.getLong("cdedvalueid.id"));
        to.setCarryMethod(from.getString("carrymethod"));
    }

    public DynamicObject parseFromEntity(QTCarryDownRecord entity) {
        if (entity == null){
            return null;
        }
        // Builds a new object from the entity metadata, so the result is not loaded from the
        // database and carries only the fields copyAttr sets.
        DynamicObject res = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_qtcarrydownrecord"));
        copyAttr(entity, res);
        return res;
    }

    /**
     * Writes the carried values themselves as well as their ids and the settlement, depart and
     * invalid values. That is more than the SELECT list reads back.
     */
    public void copyAttr(QTCarryDownRecord from, DynamicObject to)
    {
        to.set("id", from.getId());
        to.set("qtlinedetail", from.getQtlineDetailId());
        to.set("carrymethod", from.getCarryMethod());

        to.set("cdedvalue", from.getCarryDownedValue());
        to.set("pastvalue", from.getPastValue());
        to.set("cdedvalueid", from.getCarryDownedValueId());
        to.set("pastvalueid", from.getPastValueId());
        to.set("canbeodinvlidvalue", from.getCanBeodInvlidvalue());
        to.set("cdcanbeodvalue", from.getCdCanBeOdValue());
        to.set("invalidodvalueid", from.getInvalidOdValueId());
        to.set("departvalue", from.getDepartValue());
        to.set("settlementvalue", from.getSettlementValue());
        to.set("slementvalueid", from.getSettlementValueId());
    }

    public void saveRecord(Collection<QTCarryDownRecord> records) {
        if (WTCCollections.isEmpty(records)) {
            return;
        }
        // Every record becomes a new object, and its id comes from the record, so save receives
        // the id the caller set.
        DynamicObject[] dyn = records.stream().
            map(record -> parseFromEntity(record)).
            toArray(DynamicObject[]::new);
        QTCARRYRECORDSERVICE.save(dyn);
    }

    public void deleteByLineDetailId(Collection<Long> lineDetailIdList) {
        // Matches on the line detail reference, removing all carry-down records for each listed
        // line detail in one call.
        QFilter qFilter = new QFilter("qtlinedetail", QCP.in, lineDetailIdList);
        QTCARRYRECORDSERVICE.deleteByFilter(qFilter.toArray());
    }
}
