/*
 * Reads and marks attendance confirmation records (wtp_attconfirmrecord rows: attfile, startdate,
 * type, datastatus).
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmQueryServiceImpl {

    private static final AttConfirmQueryServiceImpl INSTANCE = new AttConfirmQueryServiceImpl();
    private static final HRBaseServiceHelper RECORDS = new HRBaseServiceHelper("wtp_attconfirmrecord");

    public static AttConfirmQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The records in effect of the files, of the kind when one is asked for.
     */
    public List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode()));
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("attfile", "in", param.getAttFileBoIdSet()));
        }
        if (param.getType() != null) {
            filters.add(new QFilter("type", "=", param.getType().getCode()));
        }
        List<AttConfirmRecordModel> models = new ArrayList<>();
        for (DynamicObject row : RECORDS.queryOriginalArray("id,attfile,startdate", filters.toArray(new QFilter[0]))) {
            AttConfirmRecordModel model = new AttConfirmRecordModel();
            model.setId(row.getLong("id"));
            model.setAttFile(row.getLong("attfile"));
            model.setStartDate(row.getDate("startdate"));
            models.add(model);
        }
        return models;
    }

    /**
     * Sets the data status of the records the filter matches.
     */
    public void updateDataStatusAttConfirmRecord(QFilter filter, AttConfirmDataStatusEnum dataStatus) {
        DynamicObject[] rows = RECORDS.loadDynamicObjectArray(filter.toArray());
        for (DynamicObject row : rows) {
            row.set("datastatus", dataStatus.getCode());
        }
        RECORDS.save(rows);
    }
}
