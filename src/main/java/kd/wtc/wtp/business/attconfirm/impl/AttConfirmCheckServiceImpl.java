/*
 * The checks a confirmation of attendance confirmation records runs against the stored data. Each
 * check looks at the records still passing (opStatus TRUE; with onlyPassed false at every record
 * that has run) and refuses those it names: opStatus FALSE, or null (not run) when the record needs
 * no confirmation, with the reason in msg. A refused record keeps its first reason.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤事项确认校验
 */
public class AttConfirmCheckServiceImpl {

    /** 考勤档案废弃时的可用状态 */
    private static final String FILE_DISCARD_STATUS = "-1";
    /** 人员考勤期间正常的业务状态 */
    private static final String PERIOD_NORMAL_STATUS = "0";

    /**
     * Callers take the instance from the application context through this method.
     */
    public static AttConfirmCheckServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmCheckServiceImpl.class);
    }

    /**
     * 已撤回校验：以库中的状态为准
     */
    public void checkStatusIsRevoked(List<AttConfirmRecordModel> recordModels, boolean onlyPassed) {
        // With onlyPassed false, records already refused are checked again too, but refuse leaves
        // their first reason as it is.
        List<AttConfirmRecordModel> toCheck = toCheck(recordModels, onlyPassed);
        Set<Long> ids = toCheck.stream().map(AttConfirmRecordModel::getId).collect(Collectors.toSet());
        // When the id set is empty, the query is skipped and the empty set itself serves as the
        // result.
        Set<Long> revokedIds = ids.isEmpty() ? ids : idSet("wtam_attconrecord", "id",
                new QFilter("id", "in", ids).and(new QFilter("status", "=", AttConRecordStatusEnum.REVOKE.getCode())));
        // The stored status decides this check, not the status held on the model.
        toCheck.stream().filter(model -> revokedIds.contains(model.getId()))
                .forEach(model -> refuse(model, Boolean.FALSE, AttConfirmKDString.getAttConfirmProxyByRevokedTips()));
    }

    /**
     * 考勤档案已废弃校验
     */
    public void checkAttFileIsDiscard(List<AttConfirmRecordModel> recordModels) {
        // This check always works on the passed records only; it has no onlyPassed switch.
        List<AttConfirmRecordModel> toCheck = toCheck(recordModels, true);
        Set<Long> boIds = toCheck.stream().map(AttConfirmRecordModel::getAttFile).collect(Collectors.toSet());
        // A file counts as discarded when any wtp_attfilebase row with its boid has usable status
        // "-1".
        Set<Long> discardBoIds = boIds.isEmpty() ? boIds : idSet("wtp_attfilebase", "boid",
                new QFilter("boid", "in", boIds).and(new QFilter("usablestatus", "=", FILE_DISCARD_STATUS)));
        toCheck.stream().filter(model -> discardBoIds.contains(model.getAttFile()))
                .forEach(model -> refuse(model, Boolean.FALSE, AttConfirmKDString.getAttFileDiscardTips()));
    }

    /**
     * 接收人须为当前用户
     */
    public void checkReceiverIsEqualToCurrentUser(List<AttConfirmRecordModel> recordModels) {
        // The current user comes from the request context of the calling thread.
        long currUserId = RequestContext.get().getCurrUserId();
        // A record with no receiver is refused as well, because the null test comes before the
        // unboxed comparison with the user id.
        toCheck(recordModels, true).stream()
                .filter(model -> model.getReceiver() == null || model.getReceiver() != currUserId)
                .forEach(model -> refuse(model, Boolean.FALSE, AttConfirmKDString.getReceiverNotCurrentUserTips()));
    }

    /**
     * 人员考勤期间有效性校验：期间须存在且业务状态正常
     */
    public void checkPerAttPeriodIsValidByPeriod(List<AttConfirmRecordModel> recordModels, boolean onlyPassed) {
        // A record is refused when its period is not found, when the period's status is anything
        // but "0", or when no period matches at all.
        List<AttConfirmRecordModel> toCheck = toCheck(recordModels, onlyPassed);
        Set<Long> periodIds = toCheck.stream().map(AttConfirmRecordModel::getPerAttPeriod).collect(Collectors.toSet());
        Set<Long> validIds = periodIds.isEmpty() ? periodIds : idSet("wtp_perattperiod", "id",
                new QFilter("id", "in", periodIds).and(new QFilter("businessstatus", "=", PERIOD_NORMAL_STATUS)));
        // The test is inverted here: validIds holds the periods that pass, so every record whose
        // period is missing from it is refused.
        toCheck.stream().filter(model -> !validIds.contains(model.getPerAttPeriod()))
                .forEach(model -> refuse(model, Boolean.FALSE, AttConfirmKDString.getPerAttPeriodInvalidTips()));
    }

    /**
     * 结账后校验：档案已结账至记录结束日期（含）之后的记录无需确认，不执行
     */
    public void checkAccountToAfterEndDate(List<AttConfirmRecordModel> recordModels, boolean onlyPassed) {
        // Boids are made distinct before the state lookup, so a file shared by many records is
        // queried once.
        List<AttConfirmRecordModel> toCheck = toCheck(recordModels, onlyPassed);
        List<Long> boIds = toCheck.stream().map(AttConfirmRecordModel::getAttFile).distinct().collect(Collectors.toList());
        // If a file has several state rows, the first one is kept.
        Map<Long, AttStateInfoBO> stateMap = AttStateInfoService.getInstance().queryAttStateInfoByBoid(boIds).stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (a, b) -> a));
        for (AttConfirmRecordModel model : toCheck) {
            AttStateInfoBO state = stateMap.get(model.getAttFile());
            Date accountTo = state == null ? null : state.getAccountTo();
            // This passes only when both dates exist and the account-to date is on or after the
            // end date. For example, account-to 2024-03-31 with end date 2024-03-31 is refused,
            // while account-to 2024-03-30 passes. A missing state or a missing date never refuses.
            if (accountTo != null && model.getEndDate() != null && !accountTo.before(model.getEndDate())) {
                // A null status here marks the record as not run rather than failed, and the tip
                // shows the account-to date in the user's date format.
                refuse(model, null, AttConfirmKDString.getAccountToAfterEndDateTips(
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(accountTo)));
            }
        }
    }

    private static List<AttConfirmRecordModel> toCheck(List<AttConfirmRecordModel> recordModels, boolean onlyPassed) {
        // A null opStatus means the record was set aside as not run; neither mode checks it again.
        return recordModels.stream()
                .filter(model -> onlyPassed ? Boolean.TRUE.equals(model.getOpStatus()) : model.getOpStatus() != null)
                .collect(Collectors.toList());
    }

    /**
     * Reads just the one property and collects its values as Long ids; duplicate values merge in
     * the set.
     */
    private static Set<Long> idSet(String entity, String property, QFilter filter) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).queryOriginalArray(property, new QFilter[]{filter});
        return Arrays.stream(rows).map(row -> row.getLong(property)).collect(Collectors.toSet());
    }

    private static void refuse(AttConfirmRecordModel model, Boolean opStatus, String msg) {
        // The first refusal sticks: a record already at FALSE keeps its status and message.
        if (Boolean.FALSE.equals(model.getOpStatus())) {
            return;
        }
        // Because a record refused with null is no longer TRUE, later checks with onlyPassed true
        // skip it.
        model.setOpStatus(opStatus);
        model.setMsg(msg);
    }
}
