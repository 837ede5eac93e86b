/*
 * Stop-attendance validator bound to one fixed validator record. Besides the inherited run, it
 * lets callers ask which bill-related steps are enabled. Both queries reload the step list on
 * every call.
 */
package kd.wtc.wtp.business.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.constants.attfile.ValidateConst;

public class AttFileStopAttOpValidatorService extends AbstractOpValidatorService {
    @Override
    protected Long getValidatorId() {
        return 2077717913682324480L;
    }

    /**
     * 是否需要再校验单据信息
     */
    public boolean needToValidBillData() {
        final List<DynamicObject> stepList = initValidateStep();
        if (WTCCollections.isEmpty(stepList)) {
            return false;
        }
        // Returns true only when an enabled step record's id equals the configured bill step id.
        return stepList.stream()
                .anyMatch(dy -> ValidateConst.BILL_VALIDATETYPE_ID.compareTo(dy.getLong("id")) == 0);
    }

    public List<DynamicObject> getAllBillValidateStep(){
        return super.initValidateStep().stream()
                .filter(dy -> ValidateConst.BILL_VALIDATESTEP_ID_SET.contains(dy.getLong("id")))
                .collect(Collectors.toList());
    }
}
