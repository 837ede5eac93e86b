/*
 * Delegates entirely to AttFileFormUtils.checkAttFileHasBusinessData with the validation result,
 * the custom-map key vaBillData and the localized name for leave bills; nothing else happens in
 * this step.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

public class AttFileExistVaBillValidateStep extends AbstractBaseValidateStep{
    @Override
    protected void doValidate(ValidateResult validateResult) {
        String billName = ResManager.loadKDString("休假单", "AttFileHelper_14", "wtc-wtp-business",new Object[0]);
        AttFileFormUtils.checkAttFileHasBusinessData(validateResult,"vaBillData",billName);
    }
}
