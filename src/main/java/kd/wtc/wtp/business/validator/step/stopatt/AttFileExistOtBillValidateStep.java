/*
 * Hands the whole check to AttFileFormUtils.checkAttFileHasBusinessData, passing the validation
 * result, the custom-map key otBillData and the localized name for overtime bills; this step adds
 * no logic of its own.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

public class AttFileExistOtBillValidateStep extends AbstractBaseValidateStep{
    @Override
    protected void doValidate(ValidateResult validateResult) {
        String otStr = ResManager.loadKDString("加班单", "AttFileHelper_16", "wtc-wtp-business",new Object[0]);
        AttFileFormUtils.checkAttFileHasBusinessData(validateResult,"otBillData",otStr);
    }
}
