/*
 * Persists issue records on wtte_issuerecord. saveRecord takes QTIssueRecord models and sets
 * busstatus to LOSE_EFFECT_VALUE on every stored row whose id appears in the input. It then
 * inserts the id-less models as new dynamic objects, each built by createOrUpdateDynamicObject
 * with one entryentity row per installment period. deleteByLineDetailId removes all records linked
 * to the given qtdetailid values. Every read and write goes through the shared baseHelper field.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.InstallmentPeriod;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;

public class QTIssueRecordDBService {

    /**
     * Resolved through the application context helper when the class loads; getInstance returns
     * this same field.
     */
    public static final QTIssueRecordDBService INSTANCE = WTCAppContextHelper.getBean(QTIssueRecordDBService.class);

    public static QTIssueRecordDBService getInstance() {
        return INSTANCE;
    }

    HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_issuerecord");

    private static final String LOSE_EFFECT_VALUE = "1";

    /**
     * 保存记录
     * @param records 发放记录
     */
    public void saveRecord(Collection<QTIssueRecord> records) {
        if (WTCCollections.isEmpty(records)) {
            return;
        }
        //将原有数据设为失效
        Set<Long> needUpdateRecords = records.stream().map(QTIssueRecord::getId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (WTCCollections.isNotEmpty(needUpdateRecords)) {
            QFilter qFilter = new QFilter("id", "in", needUpdateRecords);
            // Only busstatus is loaded and changed on the existing rows; no other stored field is
            // touched here.
            DynamicObject[] updateDys = baseHelper.load("busstatus", qFilter.toArray());
            Arrays.stream(updateDys).forEach(dy -> dy.set("busstatus", LOSE_EFFECT_VALUE));
            baseHelper.update(updateDys);
        }
        // Records with an id are never re-inserted; only id-less ones become new rows. For input
        // {id 10, id null}, row 10 gets busstatus "1" and the null-id record is saved as a fresh
        // row.
        List<DynamicObject> saveRecords = records.stream().filter(record -> record.getId() == null).map(this::createOrUpdateDynamicObject).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(saveRecords)) {
            baseHelper.save(saveRecords.toArray(new DynamicObject[0]));
        }
    }

    public void deleteByLineDetailId(Collection<Long> lineDetailIdList) {
        // Deletes every stored record whose qtdetailid is in the given collection, in one
        // filter-based delete.
        QFilter qFilter = new QFilter("qtdetailid", "in", lineDetailIdList);
        baseHelper.deleteByFilter(qFilter.toArray());
    }

    private DynamicObject createOrUpdateDynamicObject(QTIssueRecord record) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("wtte_issuerecord");
        // If no object is created, null is returned as is.
        if (dynamicObject != null) {
            // When called from saveRecord the id is always null, since only id-less records reach
            // this method.
            dynamicObject.set("id", record.getId());
            dynamicObject.set("installmentissue", record.getInstallmentIssue());
            dynamicObject.set("ownvalue", record.getOwnValue());
            dynamicObject.set("qtdetailid", record.getQtDetailId());
            dynamicObject.set("busstatus", record.getBusStatus());
            dynamicObject.set("installmentissuedate", record.getInstallmentIssueDate());
            DynamicObjectCollection entrys = dynamicObject.getDynamicObjectCollection("entryentity");
            // Each installment period adds one entryentity row with its quota and date; an empty
            // period list gives a record with no entries.
            for (InstallmentPeriod installmentPeriod : record.getInstallmentPeriods()) {
                DynamicObject entry = entrys.addNew();
                entry.set("issuequota", installmentPeriod.getIssueQuota());
                entry.set("issueday", installmentPeriod.getIssueDate());
            }
        }
        return dynamicObject;
    }
}
