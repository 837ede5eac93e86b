/*
 * Runs a configurable chain of validation steps over a list of data rows and collects the outcome
 * in one ValidateResult. A subclass supplies the id of a validator record. initValidateStep loads
 * that record and returns the step records of its enabled entry rows. validate then turns each
 * step's class name into a bean and runs it against the shared result, in entry order. Steps pass
 * information only through that result, so later steps see the success list and messages left by
 * earlier ones. For the stop-attendance subclass, a last pass turns recorded business bills into
 * error messages for each row.
 */
package kd.wtc.wtp.business.validator;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

/**
 * <h1>校验器抽象类</h1>
 **/
public abstract class AbstractOpValidatorService {

    private static final Log LOG = LogFactory.getLog(AbstractOpValidatorService.class);
    /**
     * This helper is bound to the "wtp_validator" entity, from which validator records and their
     * step entries are loaded.
     */
    private static final HRBaseServiceHelper VALIDATOR_HELPER = new HRBaseServiceHelper("wtp_validator");

    /**
     * <h1>校验器ID</h1>
     *
     * @return {@link Long}
     */
    protected abstract Long getValidatorId();

    /**
     * <h1>初始化校验规则</h1>
     * <p> 确定启用的校验规则：
     * <p>1. 必须有校验策略，
     * <p>2. 校验策略时启用状态，
     * <p>3. 有校验步骤，
     * <p>4. 校验步骤模型必须启用的状态</p>
     * <br/>
     *
     * @return {@link List<DynamicObject>}
     */
    protected List<DynamicObject> initValidateStep() {
        List<DynamicObject> stepList = new ArrayList<>(4);
        final Long validatorId = getValidatorId();
        // A null id or a record that does not exist gives an empty list, which validate treats as
        // nothing to check.
        if (validatorId == null || !VALIDATOR_HELPER.isExists(validatorId)) {
            return stepList;
        }
        DynamicObject validatorDy = VALIDATOR_HELPER.loadOne(validatorId);
        // A disabled validator, or one with no entry rows, also gives the empty list, so no step
        // runs.
        if (validatorDy == null || !validatorDy.getBoolean("enable")
                || WTCCollections.isEmpty(validatorDy.getDynamicObjectCollection("entryentity"))) {
            return stepList;
        }
        DynamicObjectCollection collection = validatorDy.getDynamicObjectCollection("entryentity");
        if(!WTCCollections.isEmpty(collection)){
            // Entry rows keep their stored order, so steps run in the configured order; rows whose
            // entryenable is false are dropped.
            return  collection.stream().filter(dy -> dy.getBoolean("entryenable"))
                    .map(dy -> dy.getDynamicObject("validatestep")).collect(Collectors.toList());
        }
        return  stepList;
    }

    /**
     * 按启用的校验步骤依次校验
     *
     * @param checkDataList 校验数据集合 <big>哪些数据需要校验</big>
     * @param otherParam    其他参数 <big>例如校验单据标识</big>
     * @return {@link ValidateResult}
     */
    public ValidateResult validate(List<DynamicObject> checkDataList, Map<String, Object> otherParam) {
        // The result is built before the steps are looked up, so even with no steps the caller
        // gets a result whose success list is the input list.
        ValidateResult validateResult = new ValidateResult(checkDataList, otherParam);
        final List<DynamicObject> validatorStepList = initValidateStep();
        if (WTCCollections.isEmpty(validatorStepList)) {
            LOG.warn(ResManager.loadKDString("校验器为空", "AbstractOpValidatorService_1",
                    "wtc-wtp-business", new Object[0]));
            return validateResult;
        }
        try {
            for (DynamicObject validateStep : validatorStepList) {
                // Each step class is found by the name stored on its step record; a name that
                // resolves to no bean is skipped and the chain goes on.
                final AbstractBaseValidateStep validator = (AbstractBaseValidateStep) WTCAppContextHelper.getBean(validateStep.getString("stepclassname"),
                        AbstractBaseValidateStep.class);
                if (validator != null) {
                    // Each step record's failremove flag is handed to the step before it runs.
                    validator.setFailRemove(validateStep.getBoolean("failremove"));
                    validator.validate(validateResult);
                }
            }
            //存在业务单据,拼接提示信息
            if (this instanceof AttFileStopAttOpValidatorService) {
                sumTipsForBusinessData(validateResult);
            }
            return validateResult;
        } catch (Exception ex) {
            LOG.warn("校验器异常", ex);
            throw new KDBizException(ResManager.loadKDString("校验异常", "AbstractOpValidatorService_2",
                    "wtc-wtp-business", new Object[0]));
        }
    }

    /**
     * Adds a message for each successful row that is in the stopped attendance state and whose
     * boid has recorded bills. The message goes into the error message map under the boid, and
     * into the tips map under the row's position in the success list.
     */
    private void sumTipsForBusinessData(ValidateResult validateResult) {
        final Map<Long, Set<String>> existBillMap = validateResult.getExistBillMap();
        if (WTCCollections.isEmpty(existBillMap)) {
            return;
        }
        Map<Long, Set<String>> errMsgMap = validateResult.getErrMsgMap();
        final Map<Integer, Set<String>> tipsMap = validateResult.getErrTipsMap();
        List<DynamicObject> successDataList = validateResult.getSuccessDataList();
        final SimpleDateFormat userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        String tips = ResManager.loadKDString("该员工自{0}停止考勤后仍存在{1}，导致信息异常。","AttFileHelper_12", "wtc-wtp-business", new Object[0]);
        String punctuation = ResManager.loadKDString("、","AttFileHelper_17", "wtc-wtp-business", new Object[0]);
        for (int i = 0; i < successDataList.size(); i++) {
            final DynamicObject attFileDy = successDataList.get(i);
            // Rows that are null or not in the stopped state are skipped.
            if (attFileDy == null || !AttStatusEnum.ATT_STOP.getCode().equals(attFileDy.getString("atttag.attendstatus"))) {
                continue;
            }
            long fileBoId = attFileDy.getLong("boid");
            Set<String> businessDataSet = existBillMap.get(fileBoId);
            if(WTCCollections.isEmpty(businessDataSet)){
                continue;
            }
            final Date bSed = attFileDy.getDate("bsed");
            String bSedStr = userSimpleDateFormat.format(bSed);
            // Bill names are joined with the localized separator to fill {1}; for example, bills
            // "A" and "B" become "A、B", and {0} is the bsed date in the user's date format.
            String join = Joiner.on(punctuation).join(businessDataSet);
            final String tipsMsg = MessageFormat.format(tips, bSedStr, join);
            // Sets are created only when absent, so messages that steps already stored for the
            // same boid or position are kept, and an identical message is stored once.
            errMsgMap.computeIfAbsent(fileBoId, (value) ->new HashSet<>(2)).add(tipsMsg);
            // The key is the position within the success list, which matches the position in the
            // check list only while no step has changed the success list.
            tipsMap.computeIfAbsent(i, value -> new HashSet<>(2)).add(tipsMsg);
        }
    }

}
