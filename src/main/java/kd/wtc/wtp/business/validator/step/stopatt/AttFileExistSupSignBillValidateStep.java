/*
 * Delegates entirely to AttFileFormUtils.checkAttFileHasBusinessData with the validation result,
 * the custom-map key supBillData and the localized name for supplementary sign bills; nothing else
 * happens in this step.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

public class AttFileExistSupSignBillValidateStep extends AbstractBaseValidateStep{
    @Override
    protected void doValidate(ValidateResult validateResult) {
        String billName = ResManager.loadKDString("补签单", "AttFileHelper_24", "wtc-wtp-business",new Object[0]);
        AttFileFormUtils.checkAttFileHasBusinessData(validateResult,"supBillData",billName);
    }
}
