/*
 * Reads attendance confirmation records (wtam_attconrecord) into models, and changes their data
 * status. The person's name and number and the file number come from the record's file version.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * 考勤事项确认记录查询
 */
public class AttConfirmQueryServiceImpl {

    /**
     * The one helper serves both the read and the status update.
     */
    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("wtam_attconrecord");

    /**
     * The dotted fields are read through the attfileversion reference, so the name, person number
     * and file number come from that file version.
     */
    private static final String RECORD_PROPERTIES = "id,attfile,attfileversion,attfileversion.textname,"
            + "attfileversion.empnumber,attfileversion.number,perattperiod,startdate,enddate,receiver,pushrule,type,"
            + "datastatus,status,confirmer,confirmtime,confirmmode,confirmlock,msgid";

    /**
     * Callers take the instance from the application context through this method.
     */
    public static AttConfirmQueryServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmQueryServiceImpl.class);
    }

    /**
     * 按参数查询考勤事项确认记录，从不返回null
     */
    public List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam queryParam) {
        // Each criterion adds a filter only when it is set, and all the filters apply together.
        // With no ids, boids or type, and queryNotEffect true, the list is empty and every record
        // is read.
        List<QFilter> filters = new ArrayList<>(4);
        if (queryParam.getIds() != null) {
            filters.add(new QFilter("id", "in", queryParam.getIds()));
        }
        if (queryParam.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("attfile", "in", queryParam.getAttFileBoIdSet()));
        }
        if (queryParam.getType() != null) {
            filters.add(new QFilter("type", "=", queryParam.getType().getCode()));
        }
        // Unless queryNotEffect is set, only records with the effective data status are returned.
        if (!queryParam.isQueryNotEffect()) {
            filters.add(new QFilter("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode()));
        }
        // Rows come as plain query results, not loaded entities, so they are only mapped into
        // models and never saved back.
        DynamicObject[] rows = RECORD_HELPER.queryOriginalArray(RECORD_PROPERTIES, filters.toArray(new QFilter[0]));
        List<AttConfirmRecordModel> models = new ArrayList<>(rows.length);
        // Each row gives one model, so the list follows the order and count of the rows, and no
        // rows give an empty list.
        for (DynamicObject row : rows) {
            AttConfirmRecordModel model = new AttConfirmRecordModel();
            model.setId(row.getLong("id"));
            model.setName(row.getString("attfileversion.textname"));
            model.setPersonNum(row.getString("attfileversion.empnumber"));
            model.setFileNumber(row.getString("attfileversion.number"));
            model.setAttFile(row.getLong("attfile"));
            model.setAttFileVersion(row.getLong("attfileversion"));
            model.setPerAttPeriod(row.getLong("perattperiod"));
            model.setStartDate(row.getDate("startdate"));
            model.setEndDate(row.getDate("enddate"));
            model.setReceiver(row.getLong("receiver"));
            model.setPushRuleId(row.getLong("pushrule"));
            // The code fields are turned back into their enums through each enum's of lookup.
            model.setType(AttConRecordTypeEnum.of(row.getString("type")));
            model.setDataStatus(AttConfirmDataStatusEnum.of(row.getString("datastatus")));
            model.setStatus(AttConRecordStatusEnum.of(row.getString("status")));
            model.setConFirmer(row.getLong("confirmer"));
            model.setConfirmTime(row.getDate("confirmtime"));
            model.setConfirmMode(AttConRecordModeEnum.of(row.getString("confirmmode")));
            model.setConfirmLock(row.getBoolean("confirmlock"));
            model.setMsgId(row.getLong("msgid"));
            models.add(model);
        }
        return models;
    }

    /**
     * 按条件更新考勤事项确认记录的数据状态
     */
    public void updateDataStatusAttConfirmRecord(QFilter filter, AttConfirmDataStatusEnum dataStatus) {
        // Full records are loaded because they are saved again; every record that matches the
        // filter is changed, whatever its current status.
        DynamicObject[] records = RECORD_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject record : records) {
            record.set("datastatus", dataStatus.getCode());
        }
        // All changed records are written in one save.
        RECORD_HELPER.save(records);
    }
}
