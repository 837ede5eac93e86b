/*
 * A validation step whose doValidate is empty, so running it leaves the result unchanged.
 */
package kd.wtc.wtp.business.validator.step.stopatt;

import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.business.validator.step.AbstractBaseValidateStep;

@Deprecated
public class StopDateAfterHaveBillDataValidateStep extends AbstractBaseValidateStep{
    @Override
    protected void doValidate(ValidateResult validateResult) {
    }
}
