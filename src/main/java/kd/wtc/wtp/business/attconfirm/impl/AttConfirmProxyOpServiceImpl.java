/*
 * Performs confirmation of attendance confirmation records, either by proxy or by the receiver.
 * The records come from the parameter's model list or, when that list is empty, are loaded by id
 * through the query service. Every record starts with opStatus TRUE; status validation and a chain
 * of check-service calls can switch it off and attach a message. Records still TRUE are stamped
 * with confirmer, time and mode and set to CONFIRM; the rest become tip entries. Within one
 * transaction the successful records are then updated, copied to history, and their attendance
 * files' lock dates are advanced, and the method returns the counts.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @Description： 考勤事项确认：代办操作
 */

public class AttConfirmProxyOpServiceImpl implements IAttConfirmOpService {
    /**
     * 获取日志实例
     */
    private static final Log LOG = LogFactory.getLog(AttConfirmProxyOpServiceImpl.class);

    public static AttConfirmProxyOpServiceImpl getInstance() {
        // The instance is fetched from the application context rather than constructed, so callers
        // share the container-managed bean.
        return WTCAppContextHelper.getBean(AttConfirmProxyOpServiceImpl.class);
    }

    /**
     * @description: 考勤事项确认：代办操作
     * @param: [attConfirmRecordOpParam]
     * @return: kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult
     */
    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        List<AttConfirmRecordModel> recordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        // The model list takes precedence; the ids are read only when it is empty. When both are
        // absent, an empty result with no counts is returned.
        if (CollectionUtils.isEmpty(recordModelList)) {
            if (attConfirmRecordOpParam.getAttConfirmRecordIds() == null) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("inputParam AttConfirmRecordModelList is null.");
                }
                return new AttConfirmRecordOpResult();
            }
            AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
            queryParam.setIds(attConfirmRecordOpParam.getAttConfirmRecordIds());
            // Records that are not yet in effect are included as well.
            queryParam.setQueryNotEffect(true);
            queryParam.setQueryNotEffect(true);
            recordModelList = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
        }
        // The id query can also come back empty, which yields the same empty result.
        if (CollectionUtils.isEmpty(recordModelList)) {
            return new AttConfirmRecordOpResult();
        }

        //考勤事项状态合法性校验
        recordModelList.forEach(model -> model.setOpStatus(Boolean.TRUE));
        proxyDataStatusAndStatusValidate(recordModelList);

        AttConfirmCheckServiceImpl instance = AttConfirmCheckServiceImpl.getInstance();
        instance.checkStatusIsRevoked(recordModelList, true);
        instance.checkAttFileIsDiscard(recordModelList);
        if (AttConfirmRecordOpEnum.COMFIRM == attConfirmRecordOpParam.getOp()) {
            // The receiver-equals-current-user check applies only to the COMFIRM operation, not to
            // proxy confirmation.
            instance.checkReceiverIsEqualToCurrentUser(recordModelList);
        }
        instance.checkPerAttPeriodIsValidByPeriod(recordModelList, true);
        //结账后校验
        instance.checkAccountToAfterEndDate(recordModelList, true);

        // The resolved list is written back so the caller's parameter holds the models with their
        // final opStatus and messages.
        attConfirmRecordOpParam.setAttConfirmRecordModelList(recordModelList);
        int successCount = 0;
        int failedCount = 0;
        int notRunCount = 0;
        List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels = Lists.newArrayListWithExpectedSize(recordModelList.size());
        List<AttConfirmRecordModel> successRecordModels = new ArrayList<>(recordModelList.size());
        for (AttConfirmRecordModel recordModel : recordModelList) {
            // opStatus is three-valued. TRUE means confirm, FALSE means a check failed, and null
            // is counted as not run. Each record therefore lands in exactly one counter, and
            // success + failed + notRun equals the total.
            Boolean opStatus = recordModel.getOpStatus();
            if (opStatus == null) {
                notRunCount++;
                attConfirmRecordTipsModels.add(new AttConfirmRecordTipsModel(recordModel.getName(),
                        recordModel.getPersonNum(),
                        recordModel.getStartDate(),
                        recordModel.getEndDate(),
                        recordModel.getMsg(),
                        recordModel.getFileNumber()));
                continue;
            }
            if (opStatus) {
                // A confirmer of 0 is treated as unset. Values already on the model, such as
                // confirmer, time and mode, are never overwritten.
                if (recordModel.getConFirmer() == 0) {
                    recordModel.setConFirmer(UserServiceHelper.getCurrentUserId());
                }
                if (recordModel.getConfirmTime() == null) {
                    recordModel.setConfirmTime(new Date());
                }
                if (recordModel.getConfirmMode() == null) {
                    // The mode is filled only for COMFIRM (receiver) or PROXY (HR); for any other
                    // operation it stays null.
                    if (AttConfirmRecordOpEnum.COMFIRM == attConfirmRecordOpParam.getOp()) {
                        recordModel.setConfirmMode(AttConRecordModeEnum.RECEIVER_CONFIRM);
                    } else if (AttConfirmRecordOpEnum.PROXY == attConfirmRecordOpParam.getOp()) {
                        recordModel.setConfirmMode(AttConRecordModeEnum.HR_CONFIRM);
                    }
                }
                recordModel.setStatus(AttConRecordStatusEnum.CONFIRM);
                successRecordModels.add(recordModel);
                successCount++;
            } else {
                failedCount++;
                attConfirmRecordTipsModels.add(new AttConfirmRecordTipsModel(recordModel.getName(),
                        recordModel.getPersonNum(),
                        recordModel.getStartDate(),
                        recordModel.getEndDate(),
                        recordModel.getMsg(),
                        recordModel.getFileNumber()));
            }
        }
        // The update, the history copy and the lock change share this transaction. Any exception
        // marks it for rollback, is logged, and is rethrown as a generic business error, so none
        // of the three writes is kept. The handle is always closed in the finally block.
        TXHandle txHandle = TX.required();
        try {
            AttConfirmHelper.getInstance().updateAttConfirmRecordData(successRecordModels);
            //复制历史考勤事项确认信息表数据
            AttConfirmHelper.getInstance().genAttConfirmBillHisData(successRecordModels, true);

            //考勤锁定
            List<Long> attFileBoIds = successRecordModels.stream().map(AttConfirmRecordModel::getAttFile).
                    collect(Collectors.toList());
            List<AttStateInfoBO> attStateInfoBOList = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIds);

            // State info is keyed by file boid; if a file has duplicate rows, the first one is
            // kept.
            Map<Long, AttStateInfoBO> attStateInfoBoMap = attStateInfoBOList.stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, infoBo -> infoBo,
                    (x, y) -> x));

            // A file's lock date moves only for confirm-lock records with an end date whose file
            // has state info and whose current lockTo is null or earlier than the end date. When
            // several records share a file, the latest end date wins. For example, end dates D1 <
            // D2 both after lockTo map to D2.
            Map<Long, Date> recordModelMap = successRecordModels.stream().
                    filter(AttConfirmRecordModel::isConfirmLock).
                    filter(model -> model.getEndDate() != null && attStateInfoBoMap.get(model.getAttFile()) != null &&
                            (attStateInfoBoMap.get(model.getAttFile()).getLockTo() == null ||
                                    model.getEndDate().compareTo(attStateInfoBoMap.get(model.getAttFile()).getLockTo()) > 0)).
                    collect(Collectors.toMap(AttConfirmRecordModel::getAttFile, AttConfirmRecordModel::getEndDate,
                            (left, right) -> (left.compareTo(right) > 0 ? left : right)));
            // lockTo is called even when no record qualified and the map is empty.
            AttStateInfoService.getInstance().lockTo(recordModelMap);

        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("AttConfirmProxyOpServiceImpl error :", ex);
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        } finally {
            txHandle.close();
        }

        AttConfirmRecordOpResult opResult = new AttConfirmRecordOpResult();
        // The total counts every resolved record, including failed and not-run ones.
        opResult.setTotalCount(recordModelList.size());
        opResult.setSuccessCount(successCount);
        opResult.setFailCount(failedCount);
        opResult.setNoRunCount(notRunCount);
        opResult.setUnit(AttConfirmKDString.getOpResultUnitAttConfirmRecord());
        opResult.setName(AttConfirmKDString.getAttConfirmRecordText());
        opResult.setAttConfirmRecordTipsModels(attConfirmRecordTipsModels);
        opResult.setOp(AttConfirmRecordOpEnum.PROXY);
        opResult.setSourceType("2");
        return opResult;
    }

    /**
     * DISCARD and INVALID records fail outright. EFFECT records fail only when already revoked or
     * already confirmed. Any other combination keeps opStatus TRUE.
     */
    private void proxyDataStatusAndStatusValidate(List<AttConfirmRecordModel> recordModelList) {
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if (AttConfirmDataStatusEnum.DISCARD == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByDiscardTips());
            } else if (AttConfirmDataStatusEnum.INVALID == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByInvalidTips());
            } else if (AttConfirmDataStatusEnum.EFFECT == recordModel.getDataStatus()) {
                if (AttConRecordStatusEnum.REVOKE == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByRevokedTips());
                    continue;
                }
                if (AttConRecordStatusEnum.CONFIRM == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByConfirmedTips());
                }
            }
        }

    }

    private void setFailedOpStatusAndMsg(AttConfirmRecordModel recordModel, String attConfirmDiscardTips) {
        // The message set here is what the tip entry later shows for the failed record.
        recordModel.setOpStatus(Boolean.FALSE);
        recordModel.setMsg(attConfirmDiscardTips);
    }
}
