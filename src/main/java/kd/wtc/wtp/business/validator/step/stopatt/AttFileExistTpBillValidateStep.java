/*
 * Delegates entirely to AttFileFormUtils.checkAttFileHasBusinessData with the validation result,
 * the custom-map key tpBillData and a localized bill name.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

public class AttFileExistTpBillValidateStep extends AbstractBaseValidateStep{
    @Override
    protected void doValidate(ValidateResult validateResult) {
        // The bill name from BillTypeEnum.EVECTIONBILL fills the {0} slot of the localized
        // template.
        String billName = ResManager.loadKDString("{0}单", "AttFileHelper_15", "wtc-wtp-business",
                new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
        AttFileFormUtils.checkAttFileHasBusinessData(validateResult,"tpBillData",billName);
    }
}
