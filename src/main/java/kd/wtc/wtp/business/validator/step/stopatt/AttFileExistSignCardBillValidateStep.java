/*
 * Delegates entirely to AttFileFormUtils.checkAttFileHasBusinessData with the validation result,
 * the custom-map key signCardData and the localized name for original card records; nothing else
 * happens in this step.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

public class AttFileExistSignCardBillValidateStep extends AbstractBaseValidateStep{
    @Override
    protected void doValidate(ValidateResult validateResult) {
        String billName = ResManager.loadKDString("原始卡", "AttFileHelper_23", "wtc-wtp-business",new Object[0]);
        AttFileFormUtils.checkAttFileHasBusinessData(validateResult,"signCardData",billName);
    }
}
