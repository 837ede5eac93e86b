/*
 * Reads and writes adjustment records on wtte_qtdetailajrecord, converting between the
 * QTLineDetailAjRecord model and dynamic objects. getQTLineDetailAjRecordList selects the SELECT
 * fields and maps each row through parseFromDyn and the private copyAttr. saveOrUpdateRecord loads
 * existing rows by id and overwrites them with the static copyAttr, then inserts the rest as fresh
 * objects built by parseFromEntity. Detail modification ids are only written by copyAttr, never
 * read back by the list query.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

public class QTLineDetailAjRecordDBService {

    private static final String LINEDETAIL_ID = "qtlinedetail.id";
    private static final String LINEDETAIL = "qtlinedetail";
    private static final String OWNVALUE = "ownvalue";
    private static final String USESTARTDATE = "usestartdate";
    private static final String USEENDDATE = "useenddate";
    private static final String DETAILMDFY = "detailmdfy";
    private static final String MDFYVALUE = "mdfyvalue";

    public static final QTLineDetailAjRecordDBService INSTANCE = WTCAppContextHelper.getBean(QTLineDetailAjRecordDBService.class);
    /**
     * Shared static helper for the entity; every query, save, update, load and delete in the class
     * goes through it.
     */
    public static final HRBaseServiceHelper QTLINEDETAILAJRECORDSERVICE = new HRBaseServiceHelper("wtte_qtdetailajrecord");
    /**
     * Fields fetched by the list query; the private copyAttr reads exactly these, so a new read
     * there needs a matching entry here.
     */
    public static List<String> SELECT = Arrays.asList("id", LINEDETAIL_ID, OWNVALUE, USESTARTDATE, USEENDDATE, "mdfyvalue");

    public static QTLineDetailAjRecordDBService getInstance(){
        return INSTANCE;
    }

    public List<QTLineDetailAjRecord> getQTLineDetailAjRecordList(QFilter qFilter){
        // A null filter returns an empty list instead of querying the whole entity.
        if(qFilter == null){
            return Collections.emptyList();
        }
        DynamicObjectCollection qtLineDetailAjRecordDyList = QTLINEDETAILAJRECORDSERVICE.queryOriginalCollection(String.join(",", SELECT) , new QFilter[]{qFilter});
        if (WTCCollections.isEmpty(qtLineDetailAjRecordDyList)) {
            return Collections.emptyList();
        }
        List<QTLineDetailAjRecord> qtLineDetailAjRecords = new ArrayList<>(qtLineDetailAjRecordDyList.size());
        for (DynamicObject qtCarryDownRecordDy : qtLineDetailAjRecordDyList) {
            // parseFromDyn returns null only for a null row, so this check just guards against
            // that.
            QTLineDetailAjRecord qtCarryDownRecord = parseFromDyn(qtCarryDownRecordDy);
            if (qtCarryDownRecord != null) {
                qtLineDetailAjRecords.add(qtCarryDownRecord);
            }
        }
        return qtLineDetailAjRecords;
    }

    public QTLineDetailAjRecord parseFromDyn(DynamicObject dyn) {
        if (dyn == null) {
            return null;
        }
        QTLineDetailAjRecord qtLineDetailAjRecord = new QTLineDetailAjRecord();
        copyAttr(dyn, qtLineDetailAjRecord);
        return qtLineDetailAjRecord;
    }

    private void copyAttr(DynamicObject from, QTLineDetailAjRecord to) {
        to.setId(from.getLong("id"));
        // The referenced line's id is read through the qtlinedetail.id path selected in SELECT.
        to.setLineDetailId(from.getLong(LINEDETAIL_ID));
        to.setUseStartDate(from.getDate(USESTARTDATE));
        to.setUseEndDate(from.getDate(USEENDDATE));
        to.setOwnValue(from.getBigDecimal(OWNVALUE));
        to.setMdfyValue(from.getBigDecimal(MDFYVALUE));
    }

    public DynamicObject parseFromEntity(QTLineDetailAjRecord entity){
        if (entity == null) {
            return null;
        }
        // Builds a blank object from the entity metadata and fills it with the static copyAttr;
        // the model's id is copied as is.
        DynamicObject res = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_qtdetailajrecord"));
        copyAttr(entity, res);
        return res;
    }

    /**
     * Writes model fields onto a dynamic object; saveOrUpdateRecord uses it both for new objects
     * and for loaded ones being updated.
     */
    public static void copyAttr(QTLineDetailAjRecord from, DynamicObject to) {
        to.set("id", from.getId());
        to.set(OWNVALUE, from.getOwnValue());
        to.set(LINEDETAIL, from.getLineDetailId());
        //使用有效期止
        to.set(USEENDDATE, from.getUseEndDate());
        //使用有效期起
        to.set(USESTARTDATE, from.getUseStartDate());
        //调整值
        to.set(MDFYVALUE, from.getMdfyValue());
        //调整记录明细
        DynamicObjectCollection coll = to.getDynamicObjectCollection(DETAILMDFY);
        // Clearing first makes the detail rows match detailMdfyIds exactly on update instead of
        // appending to old rows; a null or empty id list leaves the collection empty.
        coll.clear();
        List<Long> detailMdfyIds = from.getDetailMdfyIds();
        if (detailMdfyIds == null || detailMdfyIds.isEmpty()) {
            return;
        }
        DynamicObjectType type = coll.getDynamicObjectType();
        for (Long id : detailMdfyIds) {
            //按集合的类型新建明细行再加入集合
            DynamicObject dyn = new DynamicObject(type);
            // Each row stores one id in fbasedataid, so ids [3, 8] become two rows.
            dyn.set("fbasedataid", id);
            coll.add(dyn);
        }
    }

    public void saveOrUpdateRecord(Collection<QTLineDetailAjRecord> records) {
        if (WTCCollections.isEmpty(records)) {
            return;
        }
        // Ids of null or 0 are treated as new and kept out of the load.
        Set<Long> ids = records.stream().filter(qtLineDetailAjRecord -> {
            return qtLineDetailAjRecord.getId() != null && qtLineDetailAjRecord.getId() != 0;
        }).map(QTLineDetailAjRecord::getId).collect(Collectors.toSet());
        Map<Long, DynamicObject> map = loadById(ids);
        List<DynamicObject> updateRecords = new ArrayList<>(16);
        List<DynamicObject> saveRecords = new ArrayList<>(16);
        for (QTLineDetailAjRecord qtLineDetailAjRecord : records) {
            // Trace for ids {5, null, 0, 7} where only 5 exists in storage: 5 is overwritten in
            // place and updated, while null, 0 and 7 are built by parseFromEntity and saved. Id 0
            // passes the null test but map.get(0) is null because 0 was never loaded.
            if (qtLineDetailAjRecord.getId() == null || map.get(qtLineDetailAjRecord.getId()) == null) {
                DynamicObject dynamicObject = parseFromEntity(qtLineDetailAjRecord);
                saveRecords.add(dynamicObject);
                continue;
            }
            copyAttr(qtLineDetailAjRecord, map.get(qtLineDetailAjRecord.getId()));
            updateRecords.add(map.get(qtLineDetailAjRecord.getId()));
        }
        // Inserts run before updates, each batch in a single call.
        if (WTCCollections.isNotEmpty(saveRecords)) {
            QTLINEDETAILAJRECORDSERVICE.save(saveRecords.toArray(new DynamicObject[0]));
        }
        if (WTCCollections.isNotEmpty(updateRecords)) {
            QTLINEDETAILAJRECORDSERVICE.update(updateRecords.toArray(new DynamicObject[0]));
        }
    }

    private static Map<Long, DynamicObject> loadById(Set<Long> pkList) {
        // An empty id set skips the query and yields an empty map.
        Map<Long, DynamicObject> res = new HashMap<>(pkList.size());
        if (WTCCollections.isNotEmpty(pkList)) {
            QFilter qFilter = new QFilter("id", "in", pkList);
            DynamicObject[] arr = QTLINEDETAILAJRECORDSERVICE.loadDynamicObjectArray(qFilter.toArray());
            for (DynamicObject dyn : arr) {
                if (dyn != null) {
                    // Keyed by stored id so saveOrUpdateRecord can find each model's row by its
                    // id.
                    res.put(dyn.getLong("id"), dyn);
                }
            }
        }
        return res;
    }

    public void deleteByLineDetailId(Collection<Long> lineDetailIdList){
        // Filters on the qtlinedetail reference, the same field the static copyAttr sets.
        QFilter qFilter = new QFilter("qtlinedetail", "in", lineDetailIdList);
        QTLINEDETAILAJRECORDSERVICE.deleteByFilter(qFilter.toArray());
    }

    public DynamicObject getQTLineDetailAjRecordByQtLineId(Long qtLineId){
        if(qtLineId == null){
            return null;
        }
        // Matches on the line reference; loadDynamicObject returns a single object for the filter.
        QFilter qFilter = new QFilter("qtlinedetail","=",qtLineId);
        return QTLINEDETAILAJRECORDSERVICE.loadDynamicObject(qFilter.toArray());
    }
}
